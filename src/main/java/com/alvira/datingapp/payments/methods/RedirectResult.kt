/*
 * Gson model of a redirect url together with a success flag.
 */
package com.alvira.datingapp.payments.methods

import com.google.gson.annotations.SerializedName

class RedirectResult {
    @SerializedName("url")
    val url: String = ""
    @SerializedName("success")
    var success = false
        private set
}
