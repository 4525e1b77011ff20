/*
 * PayPal login provider. When a client id is set, start builds a production PayPalConfiguration
 * with the app name and the privacy-policy and terms URLs from WebPage. It starts PayPalService
 * with that configuration, then opens PayPalProfileSharingActivity asking for the openid and email
 * scopes under request code 8. onActivityResult ignores other codes. It passes the returned
 * authorization code to onConnect, and it logs cancellation and invalid-extras results.
 */
package com.alvira.datingapp.account.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.alvira.datingapp.common.WebPage
import com.appspartner.flirtme.R
import com.paypal.android.sdk.payments.PayPalAuthorization
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalOAuthScopes
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity
import com.paypal.android.sdk.payments.PayPalService
import org.json.JSONException
import java.util.Arrays

class PayPalLogin(activity: Activity, listener: LoginListener) : LoginProvider(activity, listener) {
    override fun start(oneTap: Boolean) {
        val clientId = ""
        // With an empty client id the method returns without launching anything or calling the
        // listener.
        if (!TextUtils.isEmpty(clientId)) {
            val configuration = PayPalConfiguration()
            configuration.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(clientId)
                .merchantName(activity.getString(R.string.app_name))
                .merchantPrivacyPolicyUri(Uri.parse(WebPage.PRIVACY_POLICY.getUrl(activity)))
                .merchantUserAgreementUri(Uri.parse(WebPage.TERMS_OF_SERVICE.getUrl(activity)))
            // The service and the activity below receive the same configuration object.
            val serviceIntent = Intent(activity, PayPalService::class.java)
            serviceIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, configuration)
            activity.startService(serviceIntent)

            // Two scopes, openid and email, wrapped in PayPalOAuthScopes for the request extra.
            val scopes = HashSet(
                Arrays.asList(
                    PayPalOAuthScopes.PAYPAL_SCOPE_OPENID,
                    PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL
                )
            )
            val intent = Intent(activity, PayPalProfileSharingActivity::class.java)
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, configuration)
            intent.putExtra(PayPalProfileSharingActivity.EXTRA_REQUESTED_SCOPES, PayPalOAuthScopes(scopes))
            activity.startActivityForResult(intent, PAYPAL_CONNECT_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PAYPAL_CONNECT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Read from the result extra; if it is missing, the listener gets no onConnect.
                val authorization: PayPalAuthorization? =
                    data?.getParcelableExtra(PayPalProfileSharingActivity.EXTRA_RESULT_AUTHORIZATION)
                if (authorization != null) {
                    try {
                        // The authorization code goes in the id argument, with rememberMe false.
                        listener.onConnect(authorization.authorizationCode, null, null, false)
                    } catch (e: JSONException) {
                        Log.e("ProfileSharingExample", "an extremely unlikely failure occurred: ", e)
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("ProfileSharingExample", "The user canceled.")
            } else if (resultCode == PayPalProfileSharingActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                    "ProfileSharingExample",
                    "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs."
                )
            }
            listener.onLoginFailed()
        }
    }

    companion object {
        /**
         * Kept distinct from Google's 7 and 4 so one host activity can forward results to every
         * provider.
         */
        private const val PAYPAL_CONNECT_REQUEST_CODE = 8
    }
}
