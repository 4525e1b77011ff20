/*
 * Deserializes a content array into a List<Country>; the private TypeToken subclass keeps the
 * element type available to Gson at runtime.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Country
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class CountryListParser : BaseParser<List<Country>>() {

    private class CountryListTypeToken : TypeToken<List<Country>>()

    override fun parse(data: JsonElement): List<Country> {
        val type = CountryListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
