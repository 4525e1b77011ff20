/*
 * Packs one analytics event into a JSON string kept in payload.
 */
package com.alvira.datingapp.model

import android.text.TextUtils
import com.alvira.datingapp.analytics.AnalyticsParam
import org.json.JSONObject

class EventLog {

    var timestamp: Long = 0
    var ownId: Long = 0
    var payload = ""

    /**
     * Each call replaces payload, and params with an empty key or value are dropped. A param keyed
     * ts or eventId overwrites those entries, because JSONObject.put replaces existing keys.
     */
    fun logEvent(eventId: String, args: Array<out AnalyticsParam>) {

        val jsonObject = JSONObject()
        jsonObject.put("ts", System.currentTimeMillis())
        jsonObject.put("eventId", eventId)

        for (param in args) {
            if (!TextUtils.isEmpty(param.key) && !TextUtils.isEmpty(param.value)) {
                jsonObject.put(param.key, param.value)
            }
        }

        payload = jsonObject.toString()

    }

}
