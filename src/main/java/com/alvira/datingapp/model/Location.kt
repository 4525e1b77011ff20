/*
 * Read-only location from JSON: coordinates default to 0.0, and city, country and countryName stay
 * null when their keys are absent.
 */
package com.alvira.datingapp.model

import com.google.gson.annotations.SerializedName

class Location {

    @SerializedName("latitude")
    val latitude = 0.0

    @SerializedName("longitude")
    val longitude = 0.0

    @SerializedName("city")
    val city: String? = null

    @SerializedName("country")
    val country: String? = null

    @SerializedName("countryName")
    val countryName: String? = null

}
