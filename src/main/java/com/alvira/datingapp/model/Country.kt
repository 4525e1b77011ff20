/*
 * Holds a country's code, display name and image reference, mapped from JSON by Gson.
 */
package com.alvira.datingapp.model

import com.google.gson.annotations.SerializedName

class Country {
    @SerializedName("country")
    var country: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("image")
    var image: String = ""
}
