/*
 * Turns coordinates into an address, and a place name into an address, through the platform
 * Geocoder, asking for at most five candidates and picking one by a preference rule. Both lookups
 * call the Geocoder synchronously, report an IOException by logging or printing it and then return
 * null, and fall back to the first candidate when none matches the preference.
 */
package com.alvira.datingapp.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import java.io.IOException

class AddressLookup {
    companion object {
        fun reverseGeocode(context: Context, latLng: LatLng): Address? {
            try {
                val gcd = Geocoder(context)
                val addresses: MutableList<Address?>? =
                    gcd.getFromLocation(latLng.latitude, latLng.longitude, 5)

                // The returns inside let and forEach leave reverseGeocode itself, so the first
                // entry with a non-empty locality wins. If none has one, entry 0 is returned even
                // when it is null, and a null list also ends as null.
                return addresses?.let {
                    if (addresses.size > 0) {
                        it.forEach {
                            it?.let {
                                if (!TextUtils.isEmpty(it.locality))
                                    return it
                            }
                        }
                        return addresses.get(0)
                    } else {
                        return null
                    }
                }
            } catch (e: IOException) {
                Log.e(
                    AddressLookup::class.java.simpleName,
                    "Cannot get address from location: " + e.toString()
                )
            }
            return null;
        }

        fun findAddressByName(context: Context, city: String, country: String): Address? {
            try {
                val gcd = Geocoder(context)
                val addresses: MutableList<Address?>? =
                    gcd.getFromLocationName(city, 5)

                // Only the city text is sent to the Geocoder; the country is used afterwards, just
                // to choose among the returned candidates.
                return addresses?.let {
                    if (addresses.size > 0) {
                        it.forEach {
                            it?.let {
                                // The country is compared exactly and case-sensitively with the
                                // address's country code, so a full country name never matches and
                                // the first result is returned instead.
                                if (it.countryCode == country) return it
                            }
                        }
                        return addresses.get(0)
                    } else {
                        return null
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
