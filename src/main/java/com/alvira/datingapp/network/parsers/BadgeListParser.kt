package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Message2
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class BadgeListParser : BaseParser<List<Message2>>() {

    /**
     * The subclass keeps the generic element type available to Gson at runtime.
     */
    private class BadgeListTypeToken : TypeToken<List<Message2>>()

    override fun parse(data: JsonElement): List<Message2> {
        val type = BadgeListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
