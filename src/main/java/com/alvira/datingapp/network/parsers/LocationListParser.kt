/*
 * Deserializes a content array into a List<Location>, using a TypeToken subclass so Gson knows the
 * element type despite generic erasure.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class LocationListParser : BaseParser<List<Location>>() {

    private class LocationListTypeToken : TypeToken<List<Location>>()

    override fun parse(data: JsonElement): List<Location> {
        val type = LocationListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
