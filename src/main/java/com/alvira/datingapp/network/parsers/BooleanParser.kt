/*
 * Returns true only when content is a JSON array, otherwise false.
 */
package com.alvira.datingapp.network.parsers

import com.google.gson.JsonElement

class BooleanParser : BaseParser<Boolean>() {
    override fun parse(data: JsonElement): Boolean {
        return data.isJsonArray
    }
}
