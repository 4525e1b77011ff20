package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Location2
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class MessageListParser : BaseParser<List<Location2>>() {

    /**
     * The subclass keeps the generic element type available to Gson at runtime.
     */
    private class MessageListTypeToken : TypeToken<List<Location2>>()

    override fun parse(data: JsonElement): List<Location2> {
        val type = MessageListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
