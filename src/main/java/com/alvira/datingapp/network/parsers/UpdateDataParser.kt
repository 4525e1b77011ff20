/*
 * Deserializes content into a NotificationSummary with Gson; any error codes have already been
 * thrown by BaseParser before this runs.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.payments.methods.NotificationSummary
import com.google.gson.Gson
import com.google.gson.JsonElement

class UpdateDataParser : BaseParser<NotificationSummary>() {
    override fun parse(data: JsonElement): NotificationSummary {
        return Gson().fromJson(data, NotificationSummary::class.java)
    }
}
