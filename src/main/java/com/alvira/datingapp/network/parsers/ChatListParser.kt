/*
 * Reads a chat list from content that is either an object wrapping a "chats" array or the array
 * itself. Gson deserializes either form with a List<Chat> type token.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Chat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class ChatListParser : BaseParser<List<Chat>>() {

    private class ChatListTypeToken : TypeToken<List<Chat>>()

    override fun parse(data: JsonElement): List<Chat> {
        val type = ChatListTypeToken().type

        return if (data.isJsonObject && data.asJsonObject.has("chats")) {
            Gson().fromJson(data.asJsonObject.get("chats").asJsonArray, type)
        } else {
            Gson().fromJson(data, type)
        }
    }
}
