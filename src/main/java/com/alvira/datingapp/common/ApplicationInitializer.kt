package com.alvira.datingapp.common

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * Starts the libraries that the app's manifest does not start by itself: Firebase, whose
 * messaging hands the push token to FirebaseMessageService. Without the project's Firebase
 * settings in the resources this does nothing.
 */
class ApplicationInitializer(application: Application) {
    init {
        // This runs as soon as the initializer is constructed; there is no separate start call.
        FirebaseApp.initializeApp(application)
    }
}
