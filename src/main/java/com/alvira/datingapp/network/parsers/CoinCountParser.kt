/*
 * Extracts the integer coinCount field; content must be an object holding it.
 */
package com.alvira.datingapp.network.parsers

import com.google.gson.JsonElement

class CoinCountParser : BaseParser<Int>() {
    override fun parse(data: JsonElement): Int {
        val result = data.asJsonObject
        return result.get("coinCount").asInt
    }
}
