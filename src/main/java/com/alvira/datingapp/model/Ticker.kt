/*
 * Holds a ticker message from JSON whose target may be a JSON object with city and country. The
 * country and city properties read it lazily through parseLocation.
 */
package com.alvira.datingapp.model

import android.text.TextUtils
import android.util.Log
import com.alvira.datingapp.views.screens.Screen
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class Ticker {

    @SerializedName("target")
    val target: String? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("duration")
    val duration: Long = 0

    @SerializedName("type")
    var type: Screen? = Screen.STREAM

    @SerializedName("imageURL")
    val imageUrl = ""

    @SerializedName("trackingKey")
    val trackingKey = ""

    var country: String? = null
        get() {
            // A null or empty field triggers a parse on every read until one succeeds, so a target
            // without location data is re-parsed each time.
            if (TextUtils.isEmpty(field)) {
                parseLocation()
            }
            return field
        }
        private set

    var city: String? = null
        get() {
            if (TextUtils.isEmpty(field)) {
                parseLocation()
            }
            return field
        }
        private set

    private fun parseLocation() {
        // Only text containing both braces is tried. Both fields are set together, and only when
        // both keys exist. A parse error is logged and leaves them unset.
        if (!TextUtils.isEmpty(target) && target!!.contains("{") && target.contains("}")) {
            try {
                val jsonObject = JSONObject(target)
                if (jsonObject.has("city") && jsonObject.has("country")) {
                    city = jsonObject.getString("city")
                    country = jsonObject.getString("country")
                }
            } catch (e: Exception) {
                Log.e("Ticker", "Fuck you old backend :)")
            }
        }
    }
}
