/*
 * Facebook login provider. start registers a callback on the shared LoginManager and launches a
 * read-permission login for email, gender and birthday. The host activity must forward
 * onActivityResult here so the CallbackManager can deliver the outcome. The completed flag lets
 * the listener hear at most one result per instance: onConnect with the access token, or
 * onLoginFailed.
 */
package com.alvira.datingapp.account.login

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookLogin(activity: Activity, listener: LoginListener) : LoginProvider(activity, listener) {
    private val callbackManager: CallbackManager
    /**
     * Set by the first callback and never cleared, so later outcomes on this instance are ignored.
     */
    private var completed = false

    override fun start(oneTap: Boolean) {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    if (!completed) {
                        completed = true
                        // The access token string goes in the id argument; password and token stay
                        // null and rememberMe takes its default.
                        val token = loginResult?.accessToken?.token
                        if (token != null)
                            listener.onConnect(token, null, null)
                        else
                            listener.onLoginFailed()
                    }
                }
                override fun onCancel() {
                    if (!completed) {
                        completed = true
                        listener.onLoginFailed()
                    }
                }
                override fun onError(exception: FacebookException) {
                    if (!completed) {
                        completed = true
                        listener.onLoginFailed()
                    }
                }
            })
        val permissions = arrayOf("email", "user_gender", "user_birthday")
        val permissionPolicy: MutableCollection<String> = ArrayList()
        permissionPolicy.addAll(permissions)
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionPolicy)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding the registered FacebookCallback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    init {
        callbackManager = CallbackManager.Factory.create()
    }
}
