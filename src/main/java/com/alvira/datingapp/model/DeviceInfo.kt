/*
 * Holds the device data sent to the server: push token, advertising ids, user agent, language and
 * feature settings. Flags record which values have already been sent. isChanged and needsAdid
 * compare those flags with the current values to decide whether another upload is due.
 */
package com.alvira.datingapp.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.Locale

class DeviceInfo {
    @SerializedName("tokenSend")
    var isTokenSend: Boolean = false

    @SerializedName("adidSent")
    var isAdidSent: Boolean = false

    @SerializedName("gpsAdidSent")
    var isGpsAdidSent: Boolean = false

    /**
     * This is private and read through getUserAgent, which fills it lazily.
     */
    @SerializedName("userAgent")
    private var userAgent: String? = null

    @SerializedName("clientHash")
    var clientHash: String = ""

    @SerializedName("version")
    var version = 57

    @SerializedName("language")
    var language: String = Locale.getDefault().language

    @SerializedName("token")
    var token: String = ""

    @SerializedName("adid")
    var adid: String = ""

    @SerializedName("trackerName")
    var trackerName: String = ""

    @SerializedName("gpsAdid")
    var gpsAdid: String = ""

    @SerializedName("viewSettings")
    var viewSettings: AppFeatures = AppFeatures()

    /**
     * The http.agent system property is cached into userAgent on first use. If both are empty,
     * "Unknown Agent" is returned without being stored, so the property is checked again on the
     * next call.
     */
    fun getUserAgent(): String {
        var result = ""
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent")
        }
        if (TextUtils.isEmpty(userAgent)) {
            result = "Unknown Agent"
        } else {
            result = userAgent!!
        }
        return result
    }

    /**
     * True only when an adid exists and has not yet been sent.
     */
    fun needsAdid(): Boolean {
        return !isAdidSent && !TextUtils.isEmpty(adid)
    }


    /**
     * True when any one check holds. For example, a set token with isTokenSend false gives true.
     * An empty clientHash, a version other than 57, or a system language different from the stored
     * one also give true. adid is left to needsAdid.
     */
    val isChanged: Boolean
        get() {
            var result = false
            if (TextUtils.isEmpty(clientHash)
                || !isTokenSend && !TextUtils.isEmpty(token)
                || version != 57
                || language != Locale.getDefault().language
                || !isGpsAdidSent && !TextUtils.isEmpty(gpsAdid)
            ) {
                result = true
            }
            return result
        }
}
