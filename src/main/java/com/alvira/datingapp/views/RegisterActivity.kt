/*
 * Lets a person sign up or finish an existing profile with a name, email, birthday, password and
 * gender, or sign in through an external provider. onCreate builds a User, either from JSON passed
 * in by start or as a blank one. It then fills the form and wires the buttons. submitRegistration
 * copies the form back into that User and validates it locally. It then sends it to
 * UserRepository, and routeUser receives the returned user. The progress bar is shown at each step
 * and hidden on every exit path, whether the step fails or is refused.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.request.NewConnectRequest
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.util.TermsText
import com.alvira.datingapp.views.editor.SignupValidator
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.gson.Gson
import com.google.gson.JsonParser

class RegisterActivity : BaseSplashActivity() {

    /**
     * Sent with NewConnectRequest when a user without an id registers. The code here never
     * reassigns it.
     */
    private var authType: LoginType = LoginType.REGISTER

    /**
     * Set in onCreate and changed in place by submitRegistration, so its id decides between
     * creating a user and updating one.
     */
    private lateinit var user: User
    /**
     * The view settings read by updateGenderButtons for the dark-theme colours.
     */
    private lateinit var settings: AppFeatures

    companion object {

        /**
         * Parses the text into a JsonObject first, then maps that object onto User with Gson. This
         * is the inverse of the serialisation done in start.
         */
        fun fromJson(json: String): User {
            val obj = JsonParser().parse(json).asJsonObject
            return Gson().fromJson(obj, User::class.java)
        }

        /**
         * Serialises the user to JSON under the "user" extra, which onCreate reads back through
         * fromJson.
         */
        fun start(context: Context, user: User) {
            val jsonUser = Gson().toJson(user)
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("user", jsonUser)
            context.startActivity(intent)
        }
    }

    /**
     * Makes the toolbar's up arrow behave exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Shared by the provider buttons. It shows the loading bar, then hands the chosen LoginType to
     * startLogin. The callback hides the bar in onStart and passes the first user it receives to
     * routeUser.
     */
    private fun runAuth(type: LoginType) {
        findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.VISIBLE
        startLogin(type, object : ResultCallback<User>() {
            override fun onStart() {
                findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.GONE
            }

            override fun onFirstResult(data: User) { routeUser(data) }
        })
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_register)
        setSupportActionBar(findViewById(ResourceIds.actRegistToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // a user handed over as JSON is continued, otherwise a new one is registered
        val jsonUser = intent.extras?.getString("user")
        user = if (!TextUtils.isEmpty(jsonUser)) fromJson(jsonUser!!) else User()

        // This must run before populateFields, because updateGenderButtons reads settings.isDark
        // and would throw on an uninitialised lateinit.
        this.settings = AppState[this].client.viewSettings
        populateFields()

        // Opens a date picker seeded with the current field text. It writes the chosen
        // frontend-format date back into the field. The isFinishing check stops a dialog being
        // shown on an activity that is closing.
        findViewById<AppCompatEditText>(ResourceIds.actRegistBirthday)?.setOnClickListener {
            if (!isFinishing) {
                findViewById<AppCompatEditText>(ResourceIds.actRegistBirthday)?.let { dob ->
                    DialogUtils.showDatePicker(this, dob.text.toString(), object : DialogUtils.Companion.DateSelectListener {
                        override fun onDateSelected(frontendDate: String) {
                            findViewById<AppCompatEditText>(ResourceIds.actRegistBirthday)?.setText(frontendDate)
                        }
                    })
                }
            }
        }

        // Autofill hints exist only from API 26. They let the autofill service recognise the email
        // and password fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<AppCompatEditText>(ResourceIds.actRegistEmail)?.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
            findViewById<AppCompatEditText>(ResourceIds.actRegistPasswordNew)?.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        }

        // Each provider button stays visible only if the current view settings report that
        // provider as ready.
        if (!SyncRepository(this).client.viewSettings.isFacebookReady(this))
            findViewById<MaterialButton>(ResourceIds.actRegistFacebook)?.visibility = View.GONE

        if (!SyncRepository(this).client.viewSettings.isGoogleReady(this))
            findViewById<MaterialButton>(ResourceIds.actRegistGoogle)?.visibility = View.GONE

        if (!SyncRepository(this).client.viewSettings.isPayPalReady())
            findViewById<MaterialButton>(ResourceIds.actRegistPaypal)?.visibility = View.GONE

        // The "or" divider only separates the provider buttons from the form, so it is hidden once
        // all three buttons are gone.
        if (findViewById<MaterialButton>(ResourceIds.actRegistFacebook)?.visibility == View.GONE &&
                findViewById<MaterialButton>(ResourceIds.actRegistGoogle)?.visibility == View.GONE &&
                findViewById<MaterialButton>(ResourceIds.actRegistPaypal)?.visibility == View.GONE)
            findViewById<TextView>(ResourceIds.actRegistOr)?.visibility = View.GONE

        findViewById<MaterialButton>(ResourceIds.actRegistFacebook)?.setOnClickListener {
            runAuth(LoginType.FACBEOOK)
        }

        findViewById<MaterialButton>(ResourceIds.actRegistGoogle)?.setOnClickListener {
            runAuth(LoginType.GOOGLE)
        }
        findViewById<MaterialButton>(ResourceIds.actRegistPaypal)?.setOnClickListener {
            runAuth(LoginType.PAYPAL)
        }

        findViewById<MaterialButton>(ResourceIds.actRegistSubmit)?.setOnClickListener { submitRegistration() }

        findViewById<RadioButton>(ResourceIds.actRegistBtMale)?.setOnClickListener { updateGenderButtons(true) }

        findViewById<RadioButton>(ResourceIds.actRegistBtFemale)?.setOnClickListener { updateGenderButtons(false) }

        // Underlines the link text and opens the matching page in WebViewActivity.
        findViewById<TextView>(ResourceIds.actRegistTermsOfService)?.let {
            it.paintFlags = it.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
            it.setOnClickListener { WebViewActivity.Launcher.start(this, WebPage.TERMS_OF_SERVICE) }
        }
        findViewById<TextView>(ResourceIds.actRegistPrivacyPolicy)?.let {
            it.paintFlags = it.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
            it.setOnClickListener { WebViewActivity.Launcher.start(this, WebPage.PRIVACY_POLICY) }
        }

        // LinkMovementMethod makes the links inside the built terms text clickable. A tap
        // elsewhere on the text toggles the checkbox.
        findViewById<TextView>(ResourceIds.actRegistTxtTermsCheckbox)?.let {
            it.text = TermsText.buildTermsText(this)
            it.movementMethod = LinkMovementMethod.getInstance()
            it.setOnClickListener { findViewById<MaterialCheckBox>(ResourceIds.actRegistTermsCheckbox)?.toggle() }
        }
    }

    /**
     * Copies the current user into the form. Gender.MALE selects the male button and any other
     * gender selects female.
     */
    private fun populateFields() {
        updateGenderButtons(Gender.MALE == user.gender)
        findViewById<AppCompatEditText>(ResourceIds.actRegistName)?.setText(user.name)
        findViewById<AppCompatEditText>(ResourceIds.actRegistEmail)?.setText(user.email)
        // The birthday is stored in backend format and shown in the short frontend format. A
        // missing or empty birthday leaves the field blank.
        findViewById<AppCompatEditText>(ResourceIds.actRegistBirthday)?.setText(
                if (!TextUtils.isEmpty(user.birthday)) DateHelpers.convertDateFormat(this, user.birthday!!, DateFormatType.BACKEND_DATE, DateFormatType.FRONTEND_DATE_SHORT) else "")
    }

    /**
     * Colours and selects the two gender buttons. The selected button always gets text_light. The
     * other gets text_dark on a light theme and text_light on a dark one. For example, with male =
     * true and isDark = false, the male button is text_light and the female button is text_dark.
     */
    private fun updateGenderButtons(male: Boolean) {
        findViewById<RadioButton>(ResourceIds.actRegistBtMale)?.setTextColor(ContextCompat.getColor(
                this, if (!male) if (!settings.isDark) R.color.text_dark else R.color.text_light else R.color.text_light))

        findViewById<RadioButton>(ResourceIds.actRegistBtFemale)?.setTextColor(ContextCompat.getColor(
                this, if (male) if (settings.isDark) R.color.text_light else R.color.text_dark else R.color.text_light))

        findViewById<RadioButton>(ResourceIds.actRegistBtMale)?.isSelected = male
        findViewById<RadioButton>(ResourceIds.actRegistBtFemale)?.isSelected = !male
    }

    /**
     * Clears old field errors first, so only errors from this attempt stay visible.
     */
    private fun submitRegistration() {
        findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.VISIBLE
        SignupValidator.clearErrors(
                findViewById(ResourceIds.actRegistNameLayout),
                findViewById(ResourceIds.actRegistEmailLayout),
                findViewById(ResourceIds.actRegistBirthdayLayout),
                findViewById(ResourceIds.actRegistPasswordNewLayout)
        )
        // The female button's selected state decides the gender, and anything not selected as
        // female counts as male.
        user.gender = if (findViewById<RadioButton>(ResourceIds.actRegistBtFemale)?.isSelected!!) Gender.FEMALE else Gender.MALE
        user.name = findViewById<AppCompatEditText>(ResourceIds.actRegistName)?.text.toString()
        user.email = findViewById<AppCompatEditText>(ResourceIds.actRegistEmail)?.text.toString()
        // Converts the picker's short frontend date back to backend format before validating and
        // sending it.
        user.birthday = DateHelpers.convertDateFormat(
                this,
                findViewById<AppCompatEditText>(ResourceIds.actRegistBirthday)?.text.toString(),
                DateFormatType.FRONTEND_DATE_SHORT,
                DateFormatType.BACKEND_DATE
        )
        user.avatar = findViewById<AppCompatEditText>(ResourceIds.actRegistPasswordNew)?.text.toString()

        val errors = SignupValidator.validateSignup(user.email, user.birthday, user.name, user.avatar)
        // An empty error list means the local checks passed. The terms checkbox is only checked
        // after that.
        if (errors.size <= 0) {
            if (!findViewById<MaterialCheckBox>(ResourceIds.actRegistTermsCheckbox)?.isChecked!!) {
                // A single space sets the checkbox's error state without showing a message.
                findViewById<MaterialCheckBox>(ResourceIds.actRegistTermsCheckbox)?.error = " "
                findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.GONE
                return
            }

            val callback = object : ResultCallback<User>() {
                // super.onError runs first. An error dialog appears only while the activity is not
                // finishing, and the progress bar is hidden either way.
                override fun onError(e: Exception) {
                    super.onError(e)
                    if (!isFinishing) DialogUtils.showErrorForException(this@RegisterActivity, e)
                    findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.GONE
                }

                // Commits the autofill session before leaving, so the system can offer to save the
                // entered credentials.
                override fun onBeforeResult(data: User) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getSystemService(AutofillManager::class.java)?.commit()
                    routeUser(data)
                }

                // Server error codes are mapped onto the field layouts. When showFieldErrors
                // returns false, a generic error dialog is shown instead, unless the activity is
                // finishing.
                override fun onErrorCodes(errorCodes: List<Int>) {
                    if (!SignupValidator.showFieldErrors(this@RegisterActivity,
                                    findViewById(ResourceIds.actRegistNameLayout),
                                    findViewById(ResourceIds.actRegistEmailLayout),
                                    findViewById(ResourceIds.actRegistBirthdayLayout),
                                    findViewById(ResourceIds.actRegistPasswordNewLayout),
                                    errorCodes) && !this@RegisterActivity.isFinishing
                    ) DialogUtils.showErrorDialog(this@RegisterActivity)
                    findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.GONE
                }
            }

            // A user with an empty id, such as a blank User() from onCreate, is registered through
            // NewConnectRequest. A user passed in with an id is sent to updateUser.
            if (TextUtils.isEmpty(user.userId)) {
                val request = NewConnectRequest(this, authType)
                request.setRegistrationData(user.email, user.avatar, user.name, user.gender, user.birthday)
                UserRepository(this).requestUser(request, callback)
            } else UserRepository(this).updateUser(user, callback)

        } else {
            // Local validation failed, so its error codes are shown on the fields and nothing is
            // sent.
            SignupValidator.showFieldErrors(this,
                findViewById(ResourceIds.actRegistNameLayout),
                findViewById(ResourceIds.actRegistEmailLayout),
                findViewById(ResourceIds.actRegistBirthdayLayout),
                findViewById(ResourceIds.actRegistPasswordNewLayout),
                errors
            )
            findViewById<ProgressBar>(ResourceIds.actRegistLoading)?.visibility = View.GONE
        }
    }
}
