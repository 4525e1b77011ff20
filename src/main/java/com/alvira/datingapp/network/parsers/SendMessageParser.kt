/*
 * Turns the content of a response into an AccountSummary through Gson, leaving envelope handling
 * to BaseParser.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.payments.methods.AccountSummary
import com.google.gson.Gson
import com.google.gson.JsonElement

class SendMessageParser : BaseParser<AccountSummary>() {
    override fun parse(data: JsonElement): AccountSummary {
        return Gson().fromJson(data, AccountSummary::class.java)
    }
}
