/*
 * Drives the app's entry screen. onCreate reads the splash settings from SyncRepository's client
 * view settings, picks one of three layouts ("old", "images", or the alternative layout for any
 * other value) and wires the sign-in, login, register and legal-page buttons. Each onStart loads
 * device data and then the current user. Meanwhile setStatus moves the screen between DEFAULT,
 * LOADING and FRAGMENT and hands off to the updater for the active layout. Depending on
 * presentation, authentication opens as an embedded LoginRegisterFragment, a ChildFragmentDialog
 * or LoginActivity, or goes straight to routeUser. layoutType must be set before any setup or
 * update method runs, because every view id lookup branches on it.
 */
package com.alvira.datingapp.views

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.badge.event.SettingsEvent
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.DeviceInfo
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.AdvertisingIdHelper
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.dialog.ChildFragmentDialog
import com.alvira.datingapp.views.editor.PagedLoader
import com.alvira.datingapp.views.editor.ProfileCardFlipper
import com.alvira.datingapp.views.editor.SplashImageRotator
import com.alvira.datingapp.views.editor.SplashSlideshow
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.widgets.NetworkImage
import com.alvira.datingapp.widgets.RoundActionButton
import com.google.android.material.button.MaterialButton

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Splash Activity
 */

class SplashActivity : BaseSplashActivity() {


    /**
     * Created only when the top-user setting is on, so it may stay null; every start and stop call
     * therefore uses ?.
     */
    private var animator: PagedLoader? = null
    /**
     * Only the images layout creates a slideshow; in the other layouts it stays null and the
     * lifecycle calls skip it.
     */
    private var slideshow: SplashSlideshow? = null
    /**
     * Holds "old", "images" or any other value for the alternative layout; it is set once in
     * onCreate and decides which view ids each helper looks up.
     */
    private var layoutType: String = ""
    private var style: String = ""
    private var animated: Boolean = true
    /**
     * Compared against "fragment", "dialog" and "activity" to choose how login and registration
     * are shown.
     */
    private var presentation: String = ""
    private var isDark: Boolean = false
    protected lateinit var clientManager: SyncRepository
    /**
     * Non-null once a LoginRegisterFragment has been shown; onBackPressed checks it to decide
     * whether back should only return the screen to DEFAULT.
     */
    private var loginFragment: LoginRegisterFragment? = null
    protected var loginDialog: ChildFragmentDialog? = null
    /**
     * Starts at DEFAULT, so a first setStatus(DEFAULT) changes nothing on screen.
     */
    private var status: ListState = ListState.DEFAULT

    /**
     * Shared by all three layout setups; registerButton is nullable because the default layout
     * passes null. The method ends by setting social-button visibility from a new SyncRepository's
     * stored settings, so the buttons match those settings before fresh device data arrives.
     */
    private fun bindClickListeners(
        facebookButton: View,
        googleButton: View,
        paypalButton: View,
        loginButton: View,
        registerButton: View?,
        termsView: TextView,
        privacyView: TextView
    ) {
        facebookButton.setOnClickListener { signInWithProvider(LoginType.FACBEOOK) }
        googleButton.setOnClickListener { signInWithProvider(LoginType.GOOGLE) }
        paypalButton.setOnClickListener { signInWithProvider(LoginType.PAYPAL) }
        loginButton.setOnClickListener { showAuthentication(false) }
        registerButton?.setOnClickListener { showAuthentication(true) }
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds underlining
        // so the text reads as a link.
        termsView.paintFlags = termsView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        termsView.setOnClickListener {
            WebViewActivity.Launcher.start(this, WebPage.TERMS_OF_SERVICE)
        }
        privacyView.paintFlags = privacyView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyView.setOnClickListener {
            WebViewActivity.Launcher.start(this, WebPage.PRIVACY_POLICY)
        }
        updateSocialButtons(SyncRepository(this).client.viewSettings)
    }

    /**
     * Inflates the images layout: it sets up a ProfileCardFlipper when animation is on, plus a
     * background slideshow over two image views, then binds the common buttons, including a
     * register button.
     */
    private fun setupImagesLayout(savedInstanceState: Bundle?) {
        setContentView(com.appspartner.flirtme.R.layout.activity_splash_images)
        if (animated) {
            val phone = findViewById<ImageView>(ResourceIds.act_splash_img_image_icon)
            val title = findViewById<TextView>(ResourceIds.act_splash_img_image_appName)
            val image = findViewById<NetworkImage>(ResourceIds.act_splash_img_image_topUserImage)
            val name = findViewById<TextView>(ResourceIds.act_splash_img_image_topUserName)
            animator = ProfileCardFlipper(this, phone, title, image, name)
        }
        val backgroundImage1 = findViewById<ImageView>(ResourceIds.act_splash_img_image_backgroundImage1)
        val backgroundImage2 = findViewById<ImageView>(ResourceIds.act_splash_img_image_backgroundImage2)
        // Only this layout builds a slideshow; onResume and onPause start and stop it.
        slideshow = SplashSlideshow(this, backgroundImage1, backgroundImage2)
        val facebookButton = findViewById<MaterialButton>(ResourceIds.act_splash_img_image_facebook)
        val googleButton = findViewById<MaterialButton>(ResourceIds.act_splash_img_image_google)
        val payPalButton = findViewById<MaterialButton>(ResourceIds.act_splash_img_image_paypal)
        val emailButton = findViewById<MaterialButton>(ResourceIds.act_splash_img_image_login)
        val registerButton = findViewById<MaterialButton>(ResourceIds.act_splash_img_image_register)
        val termsButton = findViewById<TextView>(ResourceIds.act_splash_img_image_termsOfService)
        val privacyButton = findViewById<TextView>(ResourceIds.act_splash_img_image_privacyPolicy)
        bindClickListeners(
            facebookButton,
            googleButton,
            payPalButton,
            emailButton,
            registerButton,
            termsButton,
            privacyButton
        )
    }

    /**
     * Same flow as the images layout but with the alternative ids, and without a slideshow.
     */
    private fun setupAlternativeLayout(savedInstanceState: Bundle?) {
        setContentView(com.appspartner.flirtme.R.layout.activity_splash_alternative)
        if (animated) {
            val phone = findViewById<ImageView>(ResourceIds.act_splash_altnv_alternative_icon)
            val title = findViewById<TextView>(ResourceIds.act_splash_altnv_alternative_appName)
            val image = findViewById<NetworkImage>(ResourceIds.act_splash_altnv_alternative_topUserImage)
            val name = findViewById<TextView>(ResourceIds.act_splash_altnv_alternative_topUserName)
            animator = ProfileCardFlipper(this, phone, title, image, name)
        }
        val facebookButton = findViewById<MaterialButton>(ResourceIds.act_splash_altnv_alternative_facebook)
        val googleButton = findViewById<MaterialButton>(ResourceIds.act_splash_altnv_alternative_google)
        val paypalButton = findViewById<MaterialButton>(ResourceIds.act_splash_altnv_alternative_paypal)
        val emailButton = findViewById<MaterialButton>(ResourceIds.act_splash_altnv_alternative_login)
        val registerButton = findViewById<MaterialButton>(ResourceIds.act_splash_altnv_alternative_register)
        val termsButton = findViewById<TextView>(ResourceIds.act_splash_altnv_alternative_termsOfService)
        val privacyButton = findViewById<TextView>(ResourceIds.act_splash_altnv_alternative_privacyPolicy)
        bindClickListeners(
            facebookButton,
            googleButton,
            paypalButton,
            emailButton,
            registerButton,
            termsButton,
            privacyButton
        )
    }

    /**
     * Inflates the "old" layout, where the animation rotates images across two column containers.
     * The layout has no register button; the gender buttons take its place.
     */
    private fun setupDefaultLayout(savedInstanceState: Bundle?) {
        setContentView(com.appspartner.flirtme.R.layout.activity_splash)
        if (animated) {
            val maleColumn = findViewById<LinearLayout>(ResourceIds.act_splash_imageContainer1)
            val femaleColumn = findViewById<LinearLayout>(ResourceIds.act_splash_imageContainer2)
            animator = SplashImageRotator(this, maleColumn, femaleColumn)
        }
        val facebookButton = findViewById<MaterialButton>(ResourceIds.act_splash_facebook)
        val googleButton = findViewById<MaterialButton>(ResourceIds.act_splash_google)
        val payPalButton = findViewById<MaterialButton>(ResourceIds.act_splash_paypal)
        val emailButton = findViewById<MaterialButton>(ResourceIds.act_splash_btLogin)
        val termsButton = findViewById<AppCompatTextView>(ResourceIds.act_splash_termsOfService)
        val privacyButton = findViewById<AppCompatTextView>(ResourceIds.act_splash_privacyPolicy)
        bindClickListeners(
            facebookButton,
            googleButton,
            payPalButton,
            emailButton,
            null,
            termsButton,
            privacyButton
        )
        // Each gender button creates a blank User with only gender set and opens authentication in
        // register mode, so the chosen gender is carried into registration.
        val maleButton = findViewById<RoundActionButton>(ResourceIds.act_splash_btMale)
        maleButton.setOnClickListener {
            val user = User()
            user.gender = Gender.MALE
            showAuthentication(true, user)
        }
        val femaleButton = findViewById<RoundActionButton>(ResourceIds.act_splash_btFemale)
        femaleButton.setOnClickListener {
            val user = User()
            user.gender = Gender.FEMALE
            showAuthentication(true, user)
        }
    }

    /**
     * Maps a state onto the alternative layout. Example: FRAGMENT hides the spinner, stops the
     * animator, hides the icon with vertical bias 0.0, shows the fragment container and hides the
     * login buttons. LOADING shows the spinner, stops the animator and keeps the buttons visible.
     */
    private fun updateAlternativeLayout(state: ListState) {
        val loadingSpinner = findViewById<ProgressBar>(ResourceIds.act_splash_altnv_alternative_loading)
        loadingSpinner.visibility = if (state == ListState.LOADING) View.VISIBLE else View.GONE
        if (state == ListState.DEFAULT) animator?.start() else animator?.stop()
        val phone = findViewById<ImageView>(ResourceIds.act_splash_altnv_alternative_icon)
        val params = phone.layoutParams as ConstraintLayout.LayoutParams
        // The bias is written back through layoutParams so the ConstraintLayout picks up the new
        // position.
        params.verticalBias = if (state == ListState.FRAGMENT) 0.0f else 0.3f
        phone.layoutParams = params
        phone.visibility = if (state == ListState.DEFAULT) View.VISIBLE else View.GONE
        val fragmentContainer = findViewById<FrameLayout>(ResourceIds.act_splash_altnv_alternative_fragmentContainer)
        fragmentContainer.visibility = if (state == ListState.FRAGMENT) View.VISIBLE else View.GONE
        val buttons = findViewById<LinearLayout>(ResourceIds.act_splash_altnv_alternative_registerLoginLayout)
        buttons.visibility = if (state == ListState.FRAGMENT) View.GONE else View.VISIBLE
        // The alpha target reads the visibility set just above: 1.0 in DEFAULT and LOADING, 0.0 in
        // FRAGMENT. The fade starts after a 100 ms delay.
        findViewById<LinearLayout>(ResourceIds.act_splash_altnv_alternative_registerLoginLayout).animate()
            .alpha(if (findViewById<LinearLayout>(ResourceIds.act_splash_altnv_alternative_registerLoginLayout).visibility != View.GONE) 1.0f else 0.0f)
            .setStartDelay(100)
            .start()
    }

    /**
     * Same state mapping as updateAlternativeLayout, applied to the images layout's view ids.
     */
    private fun updateImagesLayout(state: ListState) {
        val spinner = findViewById<ProgressBar>(ResourceIds.act_splash_img_image_loading)
        spinner.visibility = if (state == ListState.LOADING) View.VISIBLE else View.GONE
        if (state == ListState.DEFAULT) animator?.start() else animator?.stop()
        val phone = findViewById<ImageView>(ResourceIds.act_splash_img_image_icon)
        val params = phone.layoutParams as ConstraintLayout.LayoutParams
        params.verticalBias = if (state == ListState.FRAGMENT) 0.0f else 0.3f
        phone.layoutParams = params
        phone.visibility = if (state == ListState.DEFAULT) View.VISIBLE else View.GONE
        val fragmentContainer = findViewById<FrameLayout>(ResourceIds.act_splash_img_image_fragmentContainer)
        fragmentContainer.visibility = if (state == ListState.FRAGMENT) View.VISIBLE else View.GONE
        val buttons = findViewById<LinearLayout>(ResourceIds.act_splash_img_image_registerLoginLayout)
        buttons.visibility = if (state == ListState.FRAGMENT) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.act_splash_img_image_registerLoginLayout).animate()
            .alpha(if (findViewById<LinearLayout>(ResourceIds.act_splash_img_image_registerLoginLayout).visibility != View.GONE) 1.0f else 0.0f)
            .setStartDelay(100)
            .start()
    }

    /**
     * The "old" layout has no fragment container, so its only change is swapping the spinner with
     * the login container.
     */
    private fun setLoadingVisibility(show: Boolean) {
        findViewById<ProgressBar>(ResourceIds.act_splash_loading).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ResourceIds.act_splash_loginContainer).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Chooses the authentication presentation. "fragment" embeds a LoginRegisterFragment in the
     * current layout's container, but only outside the "old" layout. "dialog" wraps the fragment
     * in a ChildFragmentDialog. Otherwise, login opens LoginActivity and register passes the given
     * user directly to routeUser.
     */
    private fun showAuthentication(registerMode: Boolean, user: User = User()) {
        // The "old" layout has no fragment container, so with "fragment" presentation it falls
        // through to the later branches.
        if (presentation == "fragment" && layoutType != "old") {
            val fragment = LoginRegisterFragment()
            loginFragment = fragment
            fragment.configure(object : UserUpdateListener {
                override fun onUserChanged(user: User) {
                    routeUser(user)
                }
            }, registerMode, user, !isDark && style == "clear")
            val transaction = supportFragmentManager.beginTransaction()
            // Any layoutType other than "images" here is the alternative layout, since "old" was
            // excluded above.
            val containerId =
                findViewById<FrameLayout>(if (layoutType == "images") ResourceIds.act_splash_img_image_fragmentContainer else ResourceIds.act_splash_altnv_alternative_fragmentContainer).id
            transaction.replace(containerId, fragment)
            transaction.commit()
            // FRAGMENT hides the buttons and icon so the embedded form has room.
            setStatus(ListState.FRAGMENT)
        } else if (presentation == "dialog") {
            val fragment = LoginRegisterFragment()
            loginFragment = fragment
            fragment.configure(object : UserUpdateListener {
                override fun onUserChanged(user: User) {
                    // The dialog is dismissed and its reference cleared before routing, so a later
                    // dialog starts fresh.
                    if (loginDialog != null) {
                        loginDialog!!.dismiss()
                        loginDialog = null
                    }
                    routeUser(user)
                }
            }, registerMode, user, !isDark, true)
            loginDialog = ChildFragmentDialog(fragment)
            loginDialog!!.show(supportFragmentManager, "dialog")
        } else if (!registerMode) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            routeUser(user)
        }
    }

    /**
     * Looks up the three social buttons by the active layout's ids and shows each one only if the
     * settings report that provider as ready. It is called at bind time, after device data loads
     * and on every SettingsEvent.
     */
    private fun updateSocialButtons(settings: AppFeatures) {
        val facebook = findViewById<MaterialButton>(
            if (layoutType == "old") ResourceIds.act_splash_facebook else if (layoutType == "images") ResourceIds.act_splash_img_image_facebook else ResourceIds.act_splash_altnv_alternative_facebook
        )
        val google = findViewById<MaterialButton>(
            if (layoutType == "old") ResourceIds.act_splash_google else if (layoutType == "images") ResourceIds.act_splash_img_image_google else ResourceIds.act_splash_altnv_alternative_google
        )
        val paypal = findViewById<MaterialButton>(
            if (layoutType == "old") ResourceIds.act_splash_paypal else if (layoutType == "images") ResourceIds.act_splash_img_image_paypal else ResourceIds.act_splash_altnv_alternative_paypal
        )
        facebook.visibility = if (settings.isFacebookReady(this)) View.VISIBLE else View.GONE
        google.visibility = if (settings.isGoogleReady(this)) View.VISIBLE else View.GONE
        paypal.visibility = if (settings.isPayPalReady()) View.VISIBLE else View.GONE
    }

    /**
     * Unless presentation is "activity", registration requests are shown through
     * showAuthentication in login mode with the given user; otherwise the base class handles them.
     */
    override fun openRegistration(user: User) {
        if (presentation != "activity") {
            showAuthentication(false, user)
        } else {
            super.openRegistration(user)
        }
    }

    /**
     * Loads the stored user and routes it on the first result. The callback's onStart returns the
     * screen to DEFAULT; this callback defines no error handling.
     */
    protected fun loadCurrentUser() {
        UserRepository(this).loadUser(object : ResultCallback<User>() {
            override fun onFirstResult(user: User) {
                routeUser(user)
            }

            override fun onStart() {
                setStatus(ListState.DEFAULT)
            }
        }, true)
    }

    /**
     * Runs on every onStart. It shows LOADING, sends the advertising id in the background, then
     * fetches device info. The user is loaded only after the device result arrives, so social
     * buttons are updated first and user routing comes second.
     */
    protected fun loadSplashData() {
        setStatus(ListState.LOADING)
        fetchAdvertisingId()
        clientManager.fetchDevice(object : ResultCallback<DeviceInfo>() {
            override fun onFirstResult(info: DeviceInfo) {
                updateSocialButtons(info.viewSettings)
                loadCurrentUser()
            }

            override fun onStart() {
                setStatus(ListState.DEFAULT)
            }

            // The isFinishing check avoids attaching an error dialog to an activity that is
            // closing.
            override fun onError(error: Exception?) {
                if (!isFinishing) {
                    DialogUtils.showErrorForException(this@SplashActivity, error)
                }
            }

            // Error codes from the server are not shown one by one; one generic error dialog is
            // shown instead.
            override fun onErrorCodes(errorCodes: List<Int>) {
                if (!isFinishing) {
                    DialogUtils.showErrorDialog(this@SplashActivity)
                }
            }
        })
    }

    /**
     * Shows LOADING, then starts either startGoogleLogin (when isFakeLogin is true) or startLogin
     * for the given type. Both share a callback that routes the first user and returns to DEFAULT
     * in onStart.
     */
    protected fun signInWithProvider(type: LoginType, isFakeLogin: Boolean = false) {
        setStatus(ListState.LOADING)
        val callback = object : ResultCallback<User>() {
            override fun onFirstResult(user: User) {
                routeUser(user)
            }

            override fun onStart() {
                setStatus(ListState.DEFAULT)
            }
        }
        if (isFakeLogin) {
            startGoogleLogin(callback)
        } else {
            startLogin(type, callback)
        }
    }

    /**
     * Sends the advertising id to clientManager once it loads; nothing is sent when no id is
     * available.
     */
    protected fun fetchAdvertisingId() {
        AdvertisingIdHelper.fetchAdvertisingId(this, object : AdvertisingIdHelper.AdvertisingIdCallback {
            override fun onAdvertisingIdLoaded(advertisingId: String, limitAdTracking: Boolean) {
                clientManager.updateAdid(advertisingId)
            }

            override fun onNoAdvertisingId() {
            }
        })
    }

    /**
     * While a login fragment reference exists, back only clears it and returns to DEFAULT, which
     * hides the fragment container. Back falls through to the default behavior only when no
     * fragment reference is held.
     */
    override fun onBackPressed() {
        if (loginFragment != null) {
            loginFragment = null
            setStatus(ListState.DEFAULT)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this call comes before
        // super.onCreate and the layout setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // clientManager and the settings fields must be assigned before the layout setup, which
        // reads animated and layoutType.
        clientManager = SyncRepository(this)
        layoutType = clientManager.client.viewSettings.splash
        style = clientManager.client.viewSettings.style
        animated = clientManager.client.viewSettings.isTopUser
        presentation = clientManager.client.viewSettings.register
        isDark = clientManager.client.viewSettings.isDark
        when (layoutType) {
            "old" -> setupDefaultLayout(savedInstanceState)
            "images" -> setupImagesLayout(savedInstanceState)
            else -> setupAlternativeLayout(savedInstanceState)
        }
        // Unless the activity was started with isLogout set to true, a sign-in attempt starts at
        // once.
        if (intent == null || !intent.getBooleanExtra("isLogout", false)) {
            signInWithProvider(LoginType.GOOGLE, true)
        }
    }

    /**
     * Runs on the main thread, so view visibility can be changed directly when settings change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SettingsEvent) {
        updateSocialButtons(event.settings)
    }

    /**
     * Stops the animation and slideshow while the screen is not in the foreground; onResume
     * restarts them.
     */
    override fun onPause() {
        super.onPause()
        animator?.stop()
        slideshow?.stop()
    }

    override fun onResume() {
        super.onResume()
        animator?.start()
        slideshow?.start()
    }

    /**
     * Reloads splash data each time the activity becomes visible, not only on first creation.
     */
    override fun onStart() {
        super.onStart()
        loadSplashData()
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls such as several onStart
     * callbacks do not re-run the view updates or restart the fade.
     */
    fun setStatus(status: ListState) {
        if (status != this.status) {
            this.status = status
            when (layoutType) {
                "old" -> setLoadingVisibility(status == ListState.LOADING)
                "images" -> updateImagesLayout(status)
                else -> updateAlternativeLayout(status)
            }
        }
    }
}
