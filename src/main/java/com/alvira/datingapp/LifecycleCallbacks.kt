/*
 * Activity lifecycle observer registered by DatingApplication. On each resume or pause of any
 * activity it sets DatingApplication.isResumed and forwards the event to Adjust; the other
 * callbacks are left empty.
 */
package com.alvira.datingapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        DatingApplication.isResumed = false
        Adjust.onPause()
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        DatingApplication.isResumed = true
        Adjust.onResume()
    }
}
