/*
 * Holds the user's search filters: the location, age range and wanted gender. The location can be
 * overwritten from an Android Address by updateFromAddress.
 */
package com.alvira.datingapp.model

import android.location.Address
import android.text.TextUtils
import com.alvira.datingapp.filters.Gender
import com.google.gson.annotations.SerializedName

class SearchSettings {
    @SerializedName("isMyPosition")
    var isMyPosition: Boolean = false

    /**
     * The default coordinates, city and country form one default location until updateFromAddress
     * replaces them.
     */
    @SerializedName("latitude")
    var latitude: Double = 52.521918

    @SerializedName("longitude")
    var longitude: Double = 13.413215

    @SerializedName("city")
    var city: String = "Berlin"

    @SerializedName("country")
    var country: String = "DE"

    @SerializedName("minAge")
    var minAge: Int = 18

    @SerializedName("maxAge")
    var maxAge: Int = 40

    @SerializedName("gender")
    var gender: Gender = Gender.FEMALE

    /**
     * A missing country code or locality is stored as an empty string, not kept from before. The
     * coordinates are copied as they are, and isMyPosition resets to false unless true is passed.
     */
    fun updateFromAddress(adr: Address, isMyPosition: Boolean = false) {
        country = if (!TextUtils.isEmpty(adr.getCountryCode())) adr.getCountryCode() else ""
        city = if (TextUtils.isEmpty(adr.getLocality())) "" else adr.getLocality()
        latitude = adr.getLatitude()
        longitude = adr.getLongitude()
        this.isMyPosition = isMyPosition
    }


}
