/*
 * Holds one notification from JSON whose type holds a Screen value, defaulting to STREAM. params
 * stays null when absent, and id has no serialized name.
 */
package com.alvira.datingapp.model

import com.alvira.datingapp.views.screens.Screen
import com.google.gson.annotations.SerializedName

class Notification {

    var id: Long = 0

    @SerializedName("type")
    var type = Screen.STREAM

    @SerializedName("title")
    var title: String? = ""

    @SerializedName("text")
    var text = ""

    @SerializedName("imageURL")
    var imageUrl = ""

    @SerializedName("params")
    var params: String? = null

    @SerializedName("timestamp")
    var timestamp: Long = 0

}
