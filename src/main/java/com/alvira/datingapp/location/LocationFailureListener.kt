/*
 * Task failure listener that turns any failed location lookup into onLocationUnavailable.
 */
package com.alvira.datingapp.location

import com.google.android.gms.tasks.OnFailureListener

class LocationFailureListener(private val listener: LocationHelper.LocationListener) : OnFailureListener {
    override fun onFailure(e: Exception) {
        listener.onLocationUnavailable()
    }
}
