/*
 * Reads content as a JSON array of strings into a List<String> through Gson, with a type token
 * that captures the element type.
 */
package com.alvira.datingapp.network.parsers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class StringListParser : BaseParser<List<String>>() {

    private class StringListTypeToken : TypeToken<List<String>>()

    override fun parse(data: JsonElement): List<String> {
        val type = StringListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
