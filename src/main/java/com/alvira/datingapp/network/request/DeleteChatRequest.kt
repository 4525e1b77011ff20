/*
 * Builds a POST to the chat deletion endpoint that carries the other user's id as foreignUserId,
 * and parses the reply as a Boolean.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.BooleanParser

class DeleteChatRequest(context: Context, userId: String) : ApiRequest<Boolean>(context, "POST", "/chat/deleteChat", BooleanParser()) {

    init {
        this.addString("foreignUserId", userId)
    }
}
