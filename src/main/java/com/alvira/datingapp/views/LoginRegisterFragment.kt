/*
 * Shows one form that serves both login and registration, picked by the flags that configure
 * stores before the view is built. onCreateView and onViewCreated read those flags to hide the
 * register-only fields and colour the form, then wire the date picker, the gender buttons and the
 * finish button. submitForm copies the field values into the shared user object and checks them.
 * It disables the finish button and sends a request through UserRepository. LoginRegisterCallback
 * then reports the result to the listener, shows any errors and enables the button again.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.network.request.NewConnectRequest
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.util.DialogUtils.Companion.DateSelectListener
import com.alvira.datingapp.util.TermsText
import com.alvira.datingapp.views.editor.SignupValidator
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView

class LoginRegisterFragment : ViewCacheFragment() {

    /**
     * Starts as register, but configure defaults isRegister to false. Calling configure without
     * that argument therefore gives the login form, while never calling it keeps the register
     * form.
     */
    private var isRegister = true
    /**
     * Mutated in place by submitForm and handed to the listener. Its userId decides whether a
     * submit sends a login/register request or an update.
     */
    private var user = User()
    private var useCustomColors: Boolean = false
    /**
     * Stays null if configure is never called, and then no result is reported to anyone.
     */
    private var listener: UserUpdateListener? = null
    private var showBackground: Boolean = false

    /**
     * Only stores the values. They take effect the next time the view is created, because
     * onCreateView and onViewCreated are the only readers, so calling this on a fragment whose
     * view already exists changes nothing on screen.
     */
    fun configure(listener: UserUpdateListener, isRegister: Boolean = false, user: User = User(), useCustomColors: Boolean = false, showBackground: Boolean = false) {
        this.listener = listener
        this.isRegister = isRegister
        this.user = user
        this.useCustomColors = useCustomColors
        this.showBackground = showBackground
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_login_register, container, false)

        if (!showBackground) {
            // Resource id 0 removes the root's background drawable, so whatever lies behind the
            // fragment shows through.
            rootView.findViewById<View>(R.id.frgmt_lgn_reg_root).setBackgroundResource(0)
        }

        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (useCustomColors) {
            applyTextColors()
        }

        //update register status and any extra data
        val visibility = if (isRegister) View.VISIBLE else View.GONE
        // GONE rather than INVISIBLE, so in login mode the register-only rows take no space in the
        // layout.
        requireView().findViewById<LinearLayout>(ResourceIds.frgmt_lgn_reg_usernameLayout).visibility = visibility
        requireView().findViewById<LinearLayout>(ResourceIds.frgmt_lgn_reg_birthdayLayout).visibility = visibility
        requireView().findViewById<RadioGroup>(ResourceIds.frgmt_lgn_reg_genderGroup).visibility = visibility
        requireView().findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish).setText(if (isRegister) R.string.register else R.string.login)
        requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).visibility = visibility

        //for a cool startup animation
        requireView().findViewById<ConstraintLayout>(ResourceIds.frgmt_lgn_reg_root).alpha = 0F;
        // The root starts fully transparent and fades in over 500 ms after a 100 ms delay, so the
        // form is fully visible about 600 ms after the view is created.
        requireView().findViewById<ConstraintLayout>(ResourceIds.frgmt_lgn_reg_root).animate()
            .alpha(1F)
            .setDuration(500L)
            .setStartDelay(100L)
            .start()

        //popup datepicker
        val openDatePicker = View.OnClickListener {
            // Passes the field's current text, possibly empty, to the picker. The chosen date is
            // written back in the frontend format that submitForm later converts from
            // FRONTEND_DATE_SHORT.
            DialogUtils.showDatePicker(view.context, requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).text.toString(), object : DateSelectListener {
                    override fun onDateSelected(frontendDate: String) {
                        requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).setText(frontendDate)
                    }
            })
        }
        // Both the whole row and the field itself open the picker, so a tap anywhere on the
        // birthday row works.
        requireView().findViewById<LinearLayout>(ResourceIds.frgmt_lgn_reg_birthdayLayout).setOnClickListener(openDatePicker)
        requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday)
            .setOnClickListener(openDatePicker)

        //submit angezeigtes formular
        requireView().findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish).setOnClickListener {
            submitForm()
        }
        // Gender is tracked through each button's isSelected flag, set by updateGenderButtons.
        // submitForm reads that flag, not the radio group's checked state.
        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btMale).setOnClickListener {
            updateGenderButtons(true)
        }
        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btFemale).setOnClickListener {
            updateGenderButtons(false)
        }

        //allow links to open
        requireView().findViewById<TextView>(ResourceIds.frgmt_lgn_reg_txtTermsCheckbox).setText(TermsText.buildTermsText(requireContext()))
        // LinkMovementMethod makes the link spans in the terms text clickable. The click listener
        // below also toggles the checkbox when the text is tapped.
        requireView().findViewById<TextView>(ResourceIds.frgmt_lgn_reg_txtTermsCheckbox).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(ResourceIds.frgmt_lgn_reg_txtTermsCheckbox).setOnClickListener {
            requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).toggle()
        }

        // Any gender other than Gender.MALE, including the default of a fresh User, shows the
        // female button as selected.
        updateGenderButtons(user.gender == Gender.MALE)
        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email).setText(user.email)
        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username).setText(user.name)
    }

    /**
     * Runs only when useCustomColors is set, and before the first updateGenderButtons call in
     * onViewCreated. That call then replaces the radio text colours set here with the
     * selected/unselected pair.
     */
    private fun applyTextColors() {
        val textDark = ContextCompat.getColor(requireContext(), R.color.text_dark)
        val textDarkSec = ContextCompat.getColor(requireContext(), R.color.text_dark_secondary)
        val listDarkSec = ColorStateList.valueOf(textDarkSec)

        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btMale).setTextColor(textDark)
        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btFemale).setTextColor(textDark)

        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email).setTextColor(textDark)
        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email).setHintTextColor(textDarkSec)
        // Tints the field's background with the secondary colour. SRC_IN on the icons paints them
        // in that same colour while keeping their shapes.
        ViewCompat.setBackgroundTintList(requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email), listDarkSec)
        requireView().findViewById<ImageView>(ResourceIds.frgmt_lgn_reg_emailIcon).setColorFilter(textDarkSec, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password).setTextColor(textDark)
        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password).setHintTextColor(textDarkSec)
        ViewCompat.setBackgroundTintList(requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password), listDarkSec)
        requireView().findViewById<ImageView>(ResourceIds.frgmt_lgn_reg_passwordIcon).setColorFilter(textDarkSec, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username).setTextColor(textDark)
        requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username).setHintTextColor(textDarkSec)
        ViewCompat.setBackgroundTintList(requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username), listDarkSec)
        requireView().findViewById<ImageView>(ResourceIds.frgmt_lgn_reg_usernameIcon).setColorFilter(textDarkSec, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).setTextColor(textDark)
        requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).setHintTextColor(textDarkSec)
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday), listDarkSec)
        requireView().findViewById<ImageView>(ResourceIds.frgmt_lgn_reg_birthdayIcon).setColorFilter(textDarkSec, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).setTextColor(textDark)
        requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).buttonTintList = ColorStateList.valueOf(textDark)
        requireView().findViewById<TextView>(ResourceIds.frgmt_lgn_reg_txtTermsCheckbox).setTextColor(textDark)
        requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).setTextColor(textDark)
    }

    /**
     * Register mode collects all fields and runs SignupValidator. Login mode only checks that
     * email and password are non-empty. Both paths then share the terms check and the request or
     * update step.
     */
    private fun submitForm() {
        // Returns silently when the fragment is not attached, so a late tap does nothing.
        val context = context ?: return

        user.email = requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email).text.toString()
        // Female only when the female button's isSelected is true; in every other case the user is
        // saved as MALE.
        user.gender = if (requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btFemale).isSelected)
            Gender.FEMALE else
            Gender.MALE
        // Stays empty in login mode, so a login that passes the two required checks always goes on
        // to the request.
        var errors = listOf<Int>()

        //collect and validate the register fields
        if (isRegister) {
            user.name =
                requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username).text.toString()
            // An empty birthday becomes null so the validator can report it as missing. Any other
            // text is converted from the short frontend format to the backend format.
            user.birthday = if (TextUtils.isEmpty(requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).text.toString())) null else
                DateHelpers.convertDateFormat(context,
                    requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday).text.toString(),
                    DateFormatType.FRONTEND_DATE_SHORT,
                    DateFormatType.BACKEND_DATE)
            // In register mode the password field's text is stored in user.avatar. That value is
            // validated and then sent as the second argument of setRegistrationData.
            user.avatar = requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password).text.toString()

            errors = SignupValidator.validateSignup(user.email, user.birthday, user.name, user.avatar)
        }
        else {
            // Hides any earlier error before checking again. Email is checked first, so with both
            // fields empty only the email field gets the error icon.
            requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).visibility = View.GONE
            // In login mode the password field's text is stored in user.pushToken and sent with
            // the email through setCredentials.
            user.pushToken = requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password).text.toString()
            if (TextUtils.isEmpty(user.email)) {
                // The third argument places the error drawable at the right end of the field.
                requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_email).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).setText(R.string.err_required)
                requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).visibility = View.VISIBLE
                return
            }
            if (TextUtils.isEmpty(user.pushToken)) {
                requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).setText(R.string.err_required)
                requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText).visibility = View.VISIBLE
                return
            }
        }

        if (errors.isEmpty()) {
            //terms must be accepted for register
            if (isRegister && requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).isChecked == false) {
                // A one-space message is still a non-null error, so the checkbox enters its error
                // state without any readable text. The submit then stops before the button is
                // disabled.
                requireView().findViewById<MaterialCheckBox>(ResourceIds.frgmt_lgn_reg_termsCheckbox).error = " "
                return
            }
            // Disabled so repeated taps cannot send duplicate requests. Each callback method turns
            // it back on.
            requireView().findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish).isEnabled = false

            // The callback keeps this fragment and reads its view, isRegister and listener when
            // the response arrives.
            val mainThreadListener = LoginRegisterCallback(context, this)

            //new user - send login or register request
            if (TextUtils.isEmpty(user.userId)) {
                val authType = if (isRegister) LoginType.REGISTER else LoginType.LOGIN
                val request = NewConnectRequest(context, authType)
                if (isRegister)
                    request.setRegistrationData(
                        user.email,
                        user.avatar,
                        user.name,
                        user.gender,
                        user.birthday)
                else
                    request.setCredentials(
                        user.email,
                        user.pushToken)
                (UserRepository(context)).requestUser(request, mainThreadListener)
            }
            //existing user - send update request
            else {
                (UserRepository(context)).updateUser(user, mainThreadListener)
                // On the update path the button is enabled again and the listener gets the local
                // user at once, without waiting for the response. If the callback later delivers a
                // result, onBeforeResult notifies the listener a second time.
                requireView().findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish).isEnabled = true
                listener?.onUserChanged(user)
            }
        }
        else {
            // Passes every form field along with the error codes, so the validator can mark the
            // fields those codes refer to.
            SignupValidator.showErrorText(
                context,
                requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText),
                requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username),
                requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email),
                requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday),
                requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password),
                errors)
        }
    }

    /**
     * true selects male and false selects female; exactly one button ends up selected. With custom
     * colours the selected button gets text_light and the other text_dark, e.g. wasMale = false
     * gives female light and male dark.
     */
    private fun updateGenderButtons(wasMale: Boolean) {
        // Skipped when detached, because requireView and requireContext below would throw.
        if (context == null) return

        if (useCustomColors) {
            requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btMale).setTextColor(ContextCompat.getColor(requireContext(), if (wasMale) R.color.text_light else R.color.text_dark))
            requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btFemale).setTextColor(ContextCompat.getColor(requireContext(), if (wasMale) R.color.text_dark else R.color.text_light))
        }

        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btMale).isSelected = wasMale
        requireView().findViewById<RadioButton>(ResourceIds.frgmt_lgn_reg_btFemale).isSelected = !wasMale
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //handles the result of the login, register or update request
    class LoginRegisterCallback(private val context: Context, private val fragment: LoginRegisterFragment) : ResultCallback<User>() {

        override fun onBeforeResult(newUser: User) {
            // AutofillManager exists only from API 26 (O). Committing the session lets the system
            // offer to save the entered credentials after a successful request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val autofillManager =
                    context.getSystemService(AutofillManager::class.java)
                autofillManager?.commit()
            }

            // fragment.view is nullable here because the response can arrive after the fragment's
            // view is destroyed. In that case the listener is still notified, but the button
            // update is skipped.
            fragment.listener?.onUserChanged(newUser)

            fragment.view?.findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish)?.isEnabled = true
        }

        override fun onErrorCodes(errorCodes: List<Int>) {
            // Only in login mode, and only for the three credential codes, the error is shown
            // inline with error icons on both email and password. All other cases go to the branch
            // below.
            if (!fragment.isRegister && (errorCodes.contains(ApiErrorCode.LOGIN_INVALID.errorNumber)
                        || errorCodes.contains(ApiErrorCode.IDENT_INVALID.errorNumber)
                        || errorCodes.contains(ApiErrorCode.PASSWORD_INVALID.errorNumber))) {
                fragment.view?.findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText)?.visibility = View.VISIBLE
                fragment.view?.findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText)?.setText(R.string.err_wrong_login)
                fragment.view?.findViewById<EditText>(ResourceIds.frgmt_lgn_reg_email)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                fragment.view?.findViewById<EditText>(ResourceIds.frgmt_lgn_reg_password)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
            }
            else {
                // A login failure with any other code always shows the generic dialog. On
                // register, the dialog appears only when showErrorText returns false for these
                // codes, or when the form's view is already gone.
                if (!fragment.isRegister || fragment.view == null || !SignupValidator.showErrorText(
                        context,
                        fragment.requireView().findViewById<MaterialTextView>(ResourceIds.frgmt_lgn_reg_errText),
                        fragment.requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_username),
                        fragment.requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_email),
                        fragment.requireView().findViewById<EditText>(ResourceIds.frgmt_lgn_reg_birthday),
                        fragment.requireView().findViewById<AppCompatEditText>(ResourceIds.frgmt_lgn_reg_password),
                        errorCodes)
                )
                    DialogUtils.showErrorDialog(context)
            }

            // Runs on every error path, so the user can submit again after correcting the form.
            fragment.view?.findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish)?.isEnabled = true
        }

        override fun onError(e: Exception) {
            // Calls the base handling first, then shows a dialog for the exception and enables the
            // button again. The button is only touched while the fragment still has a view.
            super.onError(e)
            DialogUtils.showErrorForException(context, e)
            fragment.view?.findViewById<MaterialButton>(ResourceIds.frgmt_lgn_reg_btFinish)?.isEnabled = true
        }
    }
}
