/*
 * Builds one-off requests as anonymous ApiRequest subclasses whose init blocks add the parameters.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.network.parsers.ChatListParser

/**
 * Requests that need no class of their own.
 */
object ApiRequests {

    /**
     * Pages chats by timestamp. maxTimestamp and limit go into the GET query of /chat/getChats,
     * and the session fields go too because withSession keeps its default.
     */
    fun loadChats(context: Context, maxTimestamp: Long, limit: Int): ApiRequest<List<Chat>> =
        object : ApiRequest<List<Chat>>(context, "GET", "/chat/getChats", ChatListParser()) {
            init {
                addLong("maxTimestamp", maxTimestamp)
                addInt("limit", limit)
            }
        }
}
