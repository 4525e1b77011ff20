/*
 * Fetches the messages of the chat with userId, sent as foreignUserId, from /chat/getMessages by
 * GET. Paging uses maxTimestamp and limit.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.network.parsers.MessageListParser

class LoadMessagesRequest(context: Context, userId: String, maxTimestamp: Long, limit: Int) : ApiRequest<List<ChatMessage>>(context, "GET", "/chat/getMessages", MessageListParser()) {

    init {
        this.addString("foreignUserId", userId)
        this.addLong("maxTimestamp", maxTimestamp)
        this.addInt("limit", limit)
    }
}
