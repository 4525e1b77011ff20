/*
 * Deserializes a content array into a List<ChatMessage>, using a TypeToken subclass so Gson knows
 * the element type despite generic erasure.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.ChatMessage
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class MessageListParser : BaseParser<List<ChatMessage>>() {

    private class MessageListTypeToken : TypeToken<List<ChatMessage>>()

    override fun parse(data: JsonElement): List<ChatMessage> {
        val type = MessageListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
