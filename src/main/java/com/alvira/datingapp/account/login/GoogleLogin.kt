/*
 * Google login provider with two flows, chosen by the oneTap argument to start. One-tap uses the
 * Identity SignInClient to offer saved passwords or Google ID tokens, launching its pending intent
 * under request code 7. The classic flow builds a GoogleSignInClient asking for an ID token, email
 * and profile, and starts its intent under request code 4. onActivityResult turns either result
 * into onConnect, or else into onLoginFailed.
 */
package com.alvira.datingapp.account.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class GoogleLogin(activity: Activity, listener: LoginListener) : LoginProvider(activity, listener) {
    private val oneTapClient: SignInClient
    private lateinit var client: GoogleSignInClient
    /**
     * Set in start and read by startSignIn to pick the flow.
     */
    private var oneTap = false

    private fun startSignIn() {
        if (oneTap) {
            val builder = BeginSignInRequest.builder()
            val passwordOptions = BeginSignInRequest.PasswordRequestOptions.builder()
            passwordOptions.setSupported(true)
            builder.setPasswordRequestOptions(passwordOptions.build())
            val googleOptions = BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
            googleOptions.setSupported(true)
            googleOptions.setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            // Only accounts that already authorized this app are offered, and with auto-select on,
            // a single match can be chosen without a prompt.
            googleOptions.setFilterByAuthorizedAccounts(true)
            builder.setGoogleIdTokenRequestOptions(googleOptions.build())
            builder.setAutoSelectEnabled(true)
            val request = builder.build()
            oneTapClient.beginSignIn(request)
                .addOnSuccessListener(
                    activity,
                    OnSuccessListener<BeginSignInResult> { result ->
                        try {
                            // Launched for a result, so the answer comes back through the host
                            // activity's onActivityResult with code 7, which must be forwarded
                            // here.
                            activity.startIntentSenderForResult(
                                result.pendingIntent.intentSender,
                                GOOGLE_ONE_TAP_REQUEST_CODE,
                                null,
                                0,
                                0,
                                0,
                                null
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            listener.onLoginFailed()
                        }
                    })
                .addOnFailureListener(activity, OnFailureListener { e -> listener.onLoginFailed() })
        } else {
            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            builder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            builder.requestEmail()
            builder.requestProfile()
            val options = builder.build()
            // lateinit field assigned only in this branch; the one-tap flow never sets it.
            client = GoogleSignIn.getClient(activity, options)
            activity.startActivityForResult(client.signInIntent, GOOGLE_CONNECT_REQUEST_CODE)
        }
    }

    override fun start(oneTap: Boolean) {
        this.oneTap = oneTap
        startSignIn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == GOOGLE_ONE_TAP_REQUEST_CODE) {
                // Priority order: a non-null id is sent alone with rememberMe true. Only when the
                // id is null and both password and ID token exist are those two sent. Any other
                // mix falls through to onLoginFailed at the end.
                val credential = oneTapClient.getSignInCredentialFromIntent(data)
                val email = credential.id
                val googlePassword = credential.password
                val googleToken = credential.googleIdToken
                if (email != null) {
                    listener.onConnect(email, null, null, true)
                    return
                } else if (googleToken != null && googlePassword != null) {
                    listener.onConnect(null, googlePassword, googleToken, true)
                    return
                }
            } else if (requestCode == GOOGLE_CONNECT_REQUEST_CODE) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // Throws ApiException when sign-in failed or was cancelled; the catch below logs
                // it, then control reaches onLoginFailed.
                val result = task.getResult(ApiException::class.java)
                if (result != null) {
                    val token = result.idToken
                    if (token != null) {
                        listener.onConnect(token, null, null)
                        return
                    }
                }
                // Reached when there is no account or it has no ID token; execution continues to
                // the failure call below.
                Log.w("Google connect", "Cannot get token from account" + data)
            }
        } catch (e: ApiException) {
            if (requestCode == GOOGLE_ONE_TAP_REQUEST_CODE) Log.w("Google one tap failed", e) else if (requestCode == GOOGLE_CONNECT_REQUEST_CODE) Log.w(
                "Google connect",
                "signInResult:failed code=" + e.statusCode
            )
        }
        // Every path that did not return ends here, including request codes other than 7 and 4, so
        // each forwarded result produces exactly one listener call.
        listener.onLoginFailed()
    }

    companion object {
        /**
         * Distinct codes let one onActivityResult tell the two flows apart; PayPalLogin uses 8.
         */
        const val GOOGLE_ONE_TAP_REQUEST_CODE = 7
        const val GOOGLE_CONNECT_REQUEST_CODE = 4
    }

    init {
        // The one-tap client is created eagerly for every instance, whichever flow is later
        // chosen.
        oneTapClient = Identity.getSignInClient(activity)
    }
}
