/*
 * Update callback that sends the first location fix as a LatLng and then unsubscribes itself from
 * the client.
 */
package com.alvira.datingapp.location

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng

class LocationUpdateCallback(private val listener: LocationHelper.LocationListener, private val client: FusedLocationProviderClient) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        if (locationResult.getLastLocation() == null) {
            listener.onLocationUnavailable()
            return
        }
        // Unsubscribes only once a location arrives. A result without a location reports
        // unavailable above but keeps the subscription, so later results can still deliver a fix.
        client.removeLocationUpdates(this)
        listener.onLocationReceived(LatLng(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude))
    }
}
