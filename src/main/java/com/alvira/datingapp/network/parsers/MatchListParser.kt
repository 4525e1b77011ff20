package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Country
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class MatchListParser : BaseParser<List<Country>>() {

    /**
     * The subclass keeps the generic element type available to Gson at runtime.
     */
    private class MatchListTypeToken : TypeToken<List<Country>>()

    override fun parse(data: JsonElement): List<Country> {
        val type = MatchListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
