/*
 * Base screen that signs a user in through Facebook, Google or PayPal and then sends them on. Each
 * login creates a LoginProvider that also receives activity results, and its listener turns either
 * a token or an email and password into a connect request sent through UserRepository. A user
 * flagged as just registered is held back until the location helper reports, and any coordinates
 * with the reverse-geocoded city and country are written into its filter and saved to AppState.
 * Subclasses call startLogin or startGoogleLogin, then pass the delivered user to routeUser.
 */
package com.alvira.datingapp.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.location.LocationHelper
import com.alvira.datingapp.account.login.FacebookLogin
import com.alvira.datingapp.account.login.GoogleLogin
import com.alvira.datingapp.account.login.LoginListener
import com.alvira.datingapp.account.login.LoginProvider
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.account.login.PayPalLogin
import com.alvira.datingapp.network.request.NewConnectRequest
import com.alvira.datingapp.util.AddressLookup
import com.alvira.datingapp.util.ThemeHelper
import com.google.android.gms.maps.model.LatLng
import com.paypal.android.sdk.payments.PayPalService

open class BaseSplashActivity : AppCompatActivity() {

    /**
     * Provider of the current login; it is replaced on each start and is handed onActivityResult
     * so its flow can finish.
     */
    private var connector: LoginProvider? = null
    private var locationHelper: LocationHelper? = null
    /**
     * Guards startGoogleLogin so it runs at most once per activity instance.
     */
    private var loginStarted = false
    /**
     * Set once a PayPal login begins, so onDestroy stops the PayPal service only in that case.
     */
    private var paypalStarted = false

    // Builds the listener handed to the login provider
    private fun createConnectorListener(
        loginType: LoginType,
        callback: ResultCallback<User>
    ): LoginListener {
        return object : LoginListener {
            override fun onConnect(result: String?, email: String?, password: String?, isGoogleOneTap: Boolean) {
                // A token takes precedence and is sent with the provider's login type; only
                // without one are email and password used, under LoginType.LOGIN, and with neither
                // the request is null.
                val request = if (!TextUtils.isEmpty(result)) {
                    NewConnectRequest(this@BaseSplashActivity, loginType).apply {
                        setToken(result!!)
                    }
                } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    NewConnectRequest(this@BaseSplashActivity, LoginType.LOGIN).apply {
                        setCredentials(email!!, password!!)
                    }
                } else {
                    null
                }

                if (isGoogleOneTap && request != null) {
                    request.setGoogleOneTapSubType()
                }

                if (request == null) {
                    // With nothing to send, the caller is told of failure without an exception.
                    callback.postException(null)
                    return
                }

                UserRepository(this@BaseSplashActivity).requestUser(request, object : ResultCallback<User>() {
                    override fun onStart() {
                        callback.postException(null)
                    }

                    override fun onErrorCodes(codes: List<Int>) {
                    }

                    override fun onError(e: Exception?) {
                    }

                    override fun onFirstResult(user: User) {
                        // A login that just registered the user asks for the location first
                        if (user.registration) {
                            // Kept in a field so onRequestPermissionsResult can forward the
                            // permission answer to it.
                            locationHelper = LocationHelper(this@BaseSplashActivity)
                            locationHelper!!.requestLocation(object : LocationHelper.LocationListener {
                                // Both this case and an unavailable location still deliver the
                                // user, only without coordinates.
                                override fun onPermissionReady() {
                                    callback.postResult(user)
                                }

                                override fun onLocationUnavailable() {
                                    callback.postResult(user)
                                }

                                override fun onLocationReceived(latlng: LatLng) {
                                    // When the lookup gives null, city and country are stored as
                                    // empty strings while the coordinates are still set.
                                    val address = AddressLookup.reverseGeocode(this@BaseSplashActivity, latlng)
                                    user.filter.latitude = latlng.latitude
                                    user.filter.longitude = latlng.longitude
                                    user.filter.city = address?.locality ?: ""
                                    user.filter.country = address?.countryCode ?: ""

                                    // The updated user is saved to AppState before the caller
                                    // receives it.
                                    AppState.get(this@BaseSplashActivity).apply {
                                        this.user = user
                                        save()
                                    }
                                    callback.postResult(user)
                                }
                            })
                        } else {
                            // A registered user is returned at once
                            callback.postResult(user)
                        }
                    }
                })
            }

            override fun onLoginFailed() {
                callback.postException(null)
            }
        }
    }

    // Starts the login with the given provider
    protected fun startLogin(loginType: LoginType, callback: ResultCallback<User>) {
        // For a type other than these three, connector keeps its previous value, and that
        // provider, if there is one, is started again.
        if (loginType == LoginType.FACBEOOK) {
            connector = FacebookLogin(this, createConnectorListener(LoginType.FACBEOOK, callback))
        } else if (loginType == LoginType.GOOGLE) {
            connector = GoogleLogin(this, createConnectorListener(LoginType.GOOGLE, callback))
        } else if (loginType == LoginType.PAYPAL) {
            paypalStarted = true
            connector = PayPalLogin(this, createConnectorListener(LoginType.PAYPAL, callback))
        }
        connector?.start(false)
    }

    // Starts the Google login only once
    protected fun startGoogleLogin(callback: ResultCallback<User>) {
        if (!loginStarted) {
            loginStarted = true
            connector = GoogleLogin(this, createConnectorListener(LoginType.GOOGLE, callback))
            connector?.start(true)
        }
    }

    // Routes the user once a login has finished
    protected fun routeUser(user: User) {
        // A ready account goes to MainActivity and this screen finishes; otherwise registration
        // opens and this screen stays.
        if (user.isAccountReady) {
            MainActivity.start(this)
            finish()
        } else {
            openRegistration(user)
        }
    }

    /**
     * Subclasses may override this to open a different registration screen.
     */
    protected open fun openRegistration(user: User) {
        RegisterActivity.start(this, user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before super so the active provider sees results of the screens it launched.
        connector?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before any views are
        // created.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (paypalStarted) {
            stopService(Intent(this, PayPalService::class.java))
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (locationHelper != null) {
            locationHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
