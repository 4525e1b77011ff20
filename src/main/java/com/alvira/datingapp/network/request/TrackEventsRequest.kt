/*
 * Posts a batch of event logs to /tracking/trackEvents. Each event's payload is added as it is to
 * one JSON array, which is sent as the events field.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.EventLog
import com.alvira.datingapp.network.parsers.BooleanParser
import com.google.gson.JsonArray

class TrackEventsRequest(context: Context, events: List<EventLog>) : ApiRequest<Boolean>(context, "POST", "/tracking/trackEvents", BooleanParser()) {

    init {
        val payloads = JsonArray()
        for (event in events) {
            payloads.add(event.payload)
        }
        this.addString("events", payloads.toString())
    }
}
