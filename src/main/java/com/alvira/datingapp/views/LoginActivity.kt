/*
 * Sign-in screen that checks email and password locally, sends them to UserRepository as a LOGIN
 * NewConnectRequest, and shows the error codes or exceptions it gets back as field errors or
 * dialogs. The Facebook, Google and PayPal buttons skip that form and call the base class's
 * startLogin instead. Both paths pass a successful User to routeUser. onCreate must run first: it
 * binds every button to these handlers and hides providers that are not ready. The loading view is
 * shared state: each path shows it when a request starts, and the failure callbacks hide it again.
 */
package com.alvira.datingapp.views

import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.network.request.NewConnectRequest
import com.alvira.datingapp.util.DialogUtils
import com.google.android.material.textfield.TextInputLayout

class LoginActivity : BaseSplashActivity() {

    private fun loginWithProvider(loginType: LoginType) {
        // Loading is shown before startLogin and hidden again as soon as the callback's onStart
        // fires, so it covers only the time until the flow begins.
        findViewById<View>(ResourceIds.act_lgn_loading).visibility = View.VISIBLE
        startLogin(loginType, object : ResultCallback<User>() {
            override fun onStart() {
                findViewById<View>(ResourceIds.act_lgn_loading).visibility = View.GONE
            }
            override fun onFirstResult(result: User) {
                routeUser(result)
            }
        })
    }

    private fun attemptLogin() {
        // Old errors are cleared first so a message from an earlier attempt does not stay after
        // the input changes.
        findViewById<TextInputLayout>(ResourceIds.act_lgn_emailLayout).error = null
        findViewById<TextInputLayout>(ResourceIds.act_lgn_passwordLayout).error = null
        // Checks stop at the first empty field, so only one error shows at a time: if both fields
        // are empty, only the email field is flagged.
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.act_lgn_email).text)) {
            findViewById<TextInputLayout>(ResourceIds.act_lgn_emailLayout).error = getString(R.string.err_required)
            return
        }
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.act_lgn_password).text)) {
            findViewById<TextInputLayout>(ResourceIds.act_lgn_passwordLayout).error = getString(R.string.err_required)
            return
        }
        findViewById<View>(ResourceIds.act_lgn_loading).visibility = View.VISIBLE
        val request = NewConnectRequest(this, LoginType.LOGIN)
        request.setCredentials(
                findViewById<AppCompatEditText>(ResourceIds.act_lgn_email).getText().toString(),
                findViewById<AppCompatEditText>(ResourceIds.act_lgn_password).getText().toString())
        // The success path leaves the loading view visible and hands the result to routeUser; only
        // the two failure callbacks hide it.
        UserRepository(this).requestUser(request, object : ResultCallback<User>() {
            override fun onErrorCodes(codes: List<Int>) {
                // An invalid login marks both fields, because the server does not say which of the
                // two was wrong. Any other code list gets a generic dialog instead.
                if (codes.contains(ApiErrorCode.LOGIN_INVALID.errorNumber)) {
                    findViewById<TextInputLayout>(ResourceIds.act_lgn_emailLayout).error = getString(R.string.err_wrong_login)
                    findViewById<TextInputLayout>(ResourceIds.act_lgn_passwordLayout).error = getString(R.string.err_wrong_login)
                } else {
                    // No dialog is shown while the activity is finishing, because its window is
                    // going away.
                    if (!isFinishing) {
                        DialogUtils.showErrorDialog(this@LoginActivity)
                    }
                }
                // Runs after either branch, so loading ends whichever kind of error arrived.
                findViewById<View>(ResourceIds.act_lgn_loading).visibility = View.GONE
            }

            override fun onError(e: Exception) {
                if (!isFinishing) {
                    DialogUtils.showErrorForException(this@LoginActivity, e)
                }
                findViewById<View>(ResourceIds.act_lgn_loading).visibility = View.GONE
            }

            override fun onBeforeResult(result: User) {
                // AutofillManager exists only from API 26. commit() ends the autofill session
                // before routing, so the framework can offer to save the entered credentials.
                // getSystemService may return null, which the safe call handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val afm: AutofillManager? = getSystemService(AutofillManager::class.java)
                    afm?.commit()
                }
                routeUser(result)
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button; returning true marks the event as
        // handled.
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSupportActionBar(findViewById(ResourceIds.act_lgn_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Each provider button is hidden unless its SDK reports ready; PayPal's check needs no
        // Context.
        if (!SyncRepository(this).client.viewSettings.isFacebookReady(this)) {
            findViewById<View>(ResourceIds.act_lgn_facebook).visibility = View.GONE
        }
        if (!SyncRepository(this).client.viewSettings.isGoogleReady(this)) {
            findViewById<View>(ResourceIds.act_lgn_google).visibility = View.GONE
        }
        if (!SyncRepository(this).client.viewSettings.isPayPalReady()) {
            findViewById<View>(ResourceIds.act_lgn_paypal).visibility = View.GONE
        }

        // No alternative login offered: hide the "or" separator too
        if (findViewById<View>(ResourceIds.act_lgn_facebook).visibility == View.GONE &&
                findViewById<View>(ResourceIds.act_lgn_google).visibility == View.GONE &&
                findViewById<View>(ResourceIds.act_lgn_paypal).visibility  == View.GONE) {
            findViewById<View>(ResourceIds.act_lgn_or).visibility = View.GONE
        }

        // Autofill hints are an API 26 feature. They tag the fields as email and password so
        // autofill services can fill or save them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<AppCompatEditText>(ResourceIds.act_lgn_email).setAutofillHints("emailAddress")
            findViewById<AppCompatEditText>(ResourceIds.act_lgn_password).setAutofillHints("password")
        }

        findViewById<View>(ResourceIds.act_lgn_login).setOnClickListener { attemptLogin() }
        findViewById<View>(ResourceIds.act_lgn_facebook).setOnClickListener { loginWithProvider(LoginType.FACBEOOK) }
        findViewById<View>(ResourceIds.act_lgn_google).setOnClickListener { loginWithProvider(LoginType.GOOGLE) }
        findViewById<View>(ResourceIds.act_lgn_paypal).setOnClickListener { loginWithProvider(LoginType.PAYPAL) }

        // OR-ing keeps the existing paint flags and adds the underline. The privacy-policy link
        // lists the operands the other way round, with the same result.
        findViewById<TextView>(ResourceIds.act_lgn_forgetPassword).setPaintFlags(
                findViewById<TextView>(ResourceIds.act_lgn_forgetPassword).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(ResourceIds.act_lgn_forgetPassword).setOnClickListener {
            // The three links open different WebPage entries in the same WebViewActivity.
            WebViewActivity.Launcher.start(this, WebPage.FORGET_PASSWORD)
        }
        findViewById<TextView>(ResourceIds.act_lgn_termsOfService).setPaintFlags(
                findViewById<TextView>(ResourceIds.act_lgn_termsOfService).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(ResourceIds.act_lgn_termsOfService).setOnClickListener {
            WebViewActivity.Launcher.start(this, WebPage.TERMS_OF_SERVICE)
        }
        findViewById<TextView>(ResourceIds.act_lgn_privacyPolicy).setPaintFlags(
                Paint.UNDERLINE_TEXT_FLAG or findViewById<TextView>(ResourceIds.act_lgn_privacyPolicy).getPaintFlags())
        findViewById<TextView>(ResourceIds.act_lgn_privacyPolicy).setOnClickListener {
            WebViewActivity.Launcher.start(this, WebPage.PRIVACY_POLICY)
        }
    }
}
