/*
 * Application subclass that sets up process-wide services when the app starts. On start it runs
 * ApplicationInitializer on API 21 and newer, bumps the rating counter in AppState, starts the
 * Adjust SDK if the stored flag allows it, and registers LifecycleCallbacks. Adjust is created at
 * most once per process, guarded by adjustCreated. toggleAdjust flips and saves the stored flag,
 * then either starts Adjust or asks it to forget the device.
 */
package com.alvira.datingapp

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.OnAttributionChangedListener
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.common.ApplicationInitializer
import com.alvira.datingapp.state.AppState

class DatingApplication : Application() {

    // Keeps track of the status of the activity.
    companion object {
        /**
         * Written only by LifecycleCallbacks: true after any activity resumes, false after any
         * activity pauses.
         */
        var isResumed = false

        /**
         * Process-wide guard so Adjust.onCreate runs once, even though both onCreate and
         * toggleAdjust reach initAdjust.
         */
        private var adjustCreated = false
    }

    private fun initAdjust() {
        val appState = AppState.get(this)
        if (!adjustCreated && appState.adjustEnabled) {
            val appToken = "YOUR_ADJUST_APP_TOKEN"
            val environment: String = AdjustConfig.ENVIRONMENT_PRODUCTION

            val config = AdjustConfig(this, appToken, environment)

            config.setAppSecret(0L, 0L, 0L, 0L, 0L)

            // Every attribution change is pushed to SyncRepository with the device adid and the
            // tracker name.
            config.setOnAttributionChangedListener(object: OnAttributionChangedListener {
                override fun onAttributionChanged(attribution: AdjustAttribution) {
                    SyncRepository(this@DatingApplication).updateTracker(attribution.adid, attribution.trackerName)
                }
            })
            Adjust.onCreate(config)
            adjustCreated = true
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    fun toggleAdjust() : Boolean {
        val appState = AppState.get(this)
        // The flag is flipped and saved before acting, so the stored value always matches the
        // branch taken below. Enabling calls initAdjust, which does nothing if adjustCreated is
        // already true in this process.
        appState.adjustEnabled = !appState.adjustEnabled
        appState.save()
        if (appState.adjustEnabled)
            initAdjust()
        else
            Adjust.gdprForgetMe(this)
        return appState.adjustEnabled
    }

    override fun onCreate() {
        super.onCreate()
        // ApplicationInitializer runs only on API 21 (Lollipop) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ApplicationInitializer(this)
        // Runs on every process start, so the count grows once per launch rather than per screen.
        AppState.get(baseContext).incrementRatingCount()
        initAdjust()
        registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }
}
