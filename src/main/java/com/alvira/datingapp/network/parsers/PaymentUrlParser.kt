/*
 * Maps the content object onto RedirectResult by Gson's field-name matching, with no further
 * checks on the fields.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.payments.methods.RedirectResult
import com.google.gson.Gson
import com.google.gson.JsonElement

class PaymentUrlParser : BaseParser<RedirectResult>() {
    override fun parse(data: JsonElement): RedirectResult {
        return Gson().fromJson(data, RedirectResult::class.java)
    }
}
