/*
 * Deserializes content into PaymentOptions directly through Gson; error codes and piggyback data
 * are handled earlier by BaseParser.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.payments.methods.PaymentOptions
import com.google.gson.Gson
import com.google.gson.JsonElement

class PurchaseInfoParser : BaseParser<PaymentOptions>() {
    override fun parse(data: JsonElement): PaymentOptions {
        return Gson().fromJson(data, PaymentOptions::class.java)
    }
}
