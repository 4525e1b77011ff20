/*
 * Posts a batch of chat messages to /chat/sendMessages and parses the answer into an
 * AccountSummary with SendMessageParser.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.network.parsers.SendMessageParser
import com.alvira.datingapp.payments.methods.AccountSummary
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class SendMessagesRequest(context: Context, messages: List<ChatMessage>) : ApiRequest<AccountSummary>(context, "POST", "/chat/sendMessages", SendMessageParser()) {

    init {
        val items = JsonArray()
        for (message in messages) {
            val item = JsonObject()
            item.addProperty("clientMessageId", message.clientMessageId)
            item.addProperty("foreignUserId", message.foreignUserId)
            item.addProperty("message", message.message)
            item.addProperty("shopItemId", message.shopItemId)
            item.addProperty("image", message.image)
            items.add(item)
        }
        // The batch goes as one form field, messages, holding a JSON array with one object per
        // message. With Gson's addProperty, a null text, image or client id becomes JSON null
        // instead of being dropped.
        this.addString("messages", items.toString())
    }
}
