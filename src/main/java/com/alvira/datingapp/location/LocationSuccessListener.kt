/*
 * Success listener for the last-known-location task. A non-null Location becomes a LatLng for
 * onLocationReceived; null becomes onLocationUnavailable.
 */
package com.alvira.datingapp.location

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener

class LocationSuccessListener(private val listener: LocationHelper.LocationListener) : OnSuccessListener<Location?> {
    override fun onSuccess(location: Location?) {
        if (location != null) {
            listener.onLocationReceived(LatLng(location.latitude, location.longitude))
        } else {
            listener.onLocationUnavailable()
        }
    }
}
