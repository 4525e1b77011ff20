/*
 * Gets location permission through PermissionHelper and, once it is granted, reads the device
 * position from the fused location provider, reporting through LocationListener. fetchLocation
 * starts two lookups at once: a live update subscription handled by LocationUpdateCallback, and a
 * last-known-location read handled by the success and failure listeners. As a result,
 * onLocationReceived can fire twice for one request. The host activity must forward
 * onRequestPermissionsResult so the permission step completes.
 */
package com.alvira.datingapp.location

import android.annotation.SuppressLint
import android.app.Activity
import com.alvira.datingapp.permission.PermissionGroup
import com.alvira.datingapp.permission.PermissionHelper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class LocationHelper(private val activity: Activity) {
    interface LocationListener {
        fun onLocationUnavailable()
        fun onLocationReceived(latLng: LatLng)
        fun onPermissionReady()
    }

    /**
     * Each LocationHelper owns its own PermissionHelper, so permission results must be forwarded
     * to the same instance that asked.
     */
    private val permissionHelper: PermissionHelper = PermissionHelper(activity)

    fun requestLocation(listener: LocationListener) {
        // When permission is granted the location is fetched; when it is refused the listener is
        // only told through onPermissionReady and no location is requested.
        permissionHelper.requestPermission(PermissionGroup.LOCATION, object : PermissionHelper.PermissionListener {
            @SuppressLint("MissingPermission")
            override fun onPermissionGranted(permission: PermissionGroup) {
                fetchLocation(listener)
            }

            override fun onPermissionDenied(permission: PermissionGroup) {
                listener.onPermissionReady()
            }
        })
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The lint check is suppressed; in this class it is reached only from onPermissionGranted, and
     * any other caller must hold location permission first.
     */
    @SuppressLint("MissingPermission")
    fun fetchLocation(listener: LocationListener) {
        // Process location
        val locationRequest = LocationRequest.create()
        // Updates are wanted about every 10 s, but may arrive as often as every 1 s, at balanced
        // power accuracy.
        locationRequest.setInterval(10000)
        locationRequest.setFastestInterval(1000)
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        val client = LocationServices.getFusedLocationProviderClient(activity)
        // The callback gets the client so it can unsubscribe itself after the first fix.
        client.requestLocationUpdates(locationRequest, LocationUpdateCallback(listener, client), null)
        client.lastLocation
                .addOnSuccessListener(LocationSuccessListener(listener))
                .addOnFailureListener(LocationFailureListener(listener))
    }
}
