/*
 * Deserializes a response's content element into an ActiveBoost through Gson, which matches JSON
 * keys to fields by name.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.payments.methods.ActiveBoost
import com.google.gson.Gson
import com.google.gson.JsonElement

class ActiveBoostParser : BaseParser<ActiveBoost>() {
    override fun parse(data: JsonElement): ActiveBoost {
        return Gson().fromJson(data, ActiveBoost::class.java)
    }
}
