/*
 * Base class that holds the host activity and listener. Callers call start, then forward the
 * activity's onActivityResult so the provider can report to the listener.
 */
package com.alvira.datingapp.account.login

import android.app.Activity
import android.content.Intent

abstract class LoginProvider (protected val activity: Activity,
                              protected val listener: LoginListener) {
    abstract fun start(oneTap: Boolean)
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
