/*
 * Checks signup input locally and turns error code lists, whether produced here or received from
 * the server, into string resources shown on screen. The validate functions each return a list of
 * ApiErrorCode numbers, which is empty when the input passes. The ErrorRes functions reduce such a
 * list to one string resource id, or 0 when none of their codes is present. showFieldErrors and
 * showErrorText use those ids to display errors, either on TextInputLayouts or in a single
 * TextView with error icons; nothing is stored between calls.
 */
package com.alvira.datingapp.views.editor

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.appspartner.flirtme.R
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.EmailValidation
import com.google.android.material.textfield.TextInputLayout

class SignupValidator {
    companion object {
        /**
         * Call this before showFieldErrors, because that function only sets an error and never
         * clears one, so a message from an earlier attempt would otherwise remain.
         */
        fun clearErrors(
            usernameLayout: TextInputLayout,
            emailLayout: TextInputLayout,
            birthdayLayout: TextInputLayout,
            passwordLayout: TextInputLayout
        ) {
            usernameLayout.error=null
            emailLayout.error=null
            birthdayLayout.error=null
            passwordLayout.error=null
        }

        /**
         * The order of the checks sets the priority: if both birthday codes are present, the
         * invalid message wins over the too-young one.
         */
        fun birthdayErrorRes(codes: List<Int>): Int {
            return when {
                codes.contains(ApiErrorCode.BIRTHDAY_INVALID.errorNumber) ->
                    R.string.err_birthday_invalid
                codes.contains(ApiErrorCode.BIRTHDAY_TOO_YOUNG.errorNumber) ->
                    R.string.err_birthday_too_young
                else -> 0
            }
        }

        /**
         * EMAIL_INVALID and EMAIL_FORMAT share one message, and an in-use code is checked before a
         * changed-too-often code.
         */
        fun emailErrorRes(codes: List<Int>): Int {
            return when {
                codes.contains(ApiErrorCode.EMAIL_INVALID.errorNumber) ||
                    codes.contains(ApiErrorCode.EMAIL_FORMAT.errorNumber) ->
                    R.string.err_email_invalid
                codes.contains(ApiErrorCode.EMAIL_IN_USE.errorNumber) ->
                    R.string.err_email_in_use
                codes.contains(ApiErrorCode.EMAIL_CHANGE_TO_OFTEN.errorNumber) ->
                    R.string.err_email_change
                else -> 0
            }
        }

        /**
         * TextUtils.isEmpty short-circuits the check, so isValidEmail never sees an empty string.
         * Either failure adds the same single EMAIL_INVALID code.
         */
        fun validateEmail(email: String): ArrayList<Int> {
            val errors = ArrayList<Int>()
            if (TextUtils.isEmpty(email) ||
                !EmailValidation.isValidEmail(email)
            ) {
                errors.add(ApiErrorCode.EMAIL_INVALID.errorNumber)
            }
            return errors
        }

        /**
         * Codes from all fields are collected into one list, in the order username, birthday,
         * email, password, so one call can report several fields at once.
         */
        fun validateSignup(
            email: String,
            birthday: String?,
            username: String,
            password: String,
            passwordRequired: Boolean = true
        ): ArrayList<Int> {
            val errors = ArrayList<Int>()
            errors.addAll(validateUsername(username))
            // TextUtils.isEmpty is true for null as well, so only a non-empty birthday reaches the
            // age check. An age of 17 adds BIRTHDAY_TOO_YOUNG, while 18 passes.
            if (TextUtils.isEmpty(birthday)) {
                errors.add(ApiErrorCode.BIRTHDAY_INVALID.errorNumber)
            } else if (DateHelpers.getAgeFromBirthDate(birthday) < 18) {
                errors.add(ApiErrorCode.BIRTHDAY_TOO_YOUNG.errorNumber)
            }
            errors.addAll(validateEmail(email))
            // The password is skipped only when it is empty and passwordRequired is false. With
            // passwordRequired true, an empty password yields PASSWORD_INVALID.
            if (!TextUtils.isEmpty(password) || passwordRequired) {
                errors.addAll(validatePassword(password))
            }
            return errors
        }

        /**
         * validatePassword adds PASSWORD_INVALID for an empty password, so an empty field is shown
         * with the wrong-password message.
         */
        fun passwordErrorRes(codes: List<Int>): Int {
            return when {
                codes.contains(ApiErrorCode.LOGIN_INVALID.errorNumber) ||
                    codes.contains(ApiErrorCode.PASSWORD_INVALID.errorNumber) ->
                    R.string.err_wrong_password
                codes.contains(ApiErrorCode.PASSWORD_TO_SHORT.errorNumber) ->
                    R.string.err_password_too_short
                codes.contains(ApiErrorCode.PASSWORD_TO_LONG.errorNumber) ->
                    R.string.err_password_too_long
                else -> 0
            }
        }

        /**
         * The when stops at the first match, so the list holds at most one code. Lengths 6 through
         * 50 pass: 5 characters gives PASSWORD_TO_SHORT and 51 gives PASSWORD_TO_LONG.
         */
        fun validatePassword(password: String): ArrayList<Int> {
            val errors = ArrayList<Int>()
            when {
                TextUtils.isEmpty(password) ->
                    errors.add(ApiErrorCode.PASSWORD_INVALID.errorNumber)
                password.length < 6 ->
                    errors.add(ApiErrorCode.PASSWORD_TO_SHORT.errorNumber)
                password.length > 50 ->
                    errors.add(ApiErrorCode.PASSWORD_TO_LONG.errorNumber)
            }
            return errors
        }

        fun usernameErrorRes(codes: List<Int>): Int {
            return when {
                codes.contains(ApiErrorCode.USERNAME_INVALID.errorNumber) ||
                    codes.contains(ApiErrorCode.USERNAME_INVALID_CHAR.errorNumber) ->
                    R.string.err_name_invalid
                codes.contains(ApiErrorCode.USERNAME_TOO_SHORT.errorNumber) ->
                    R.string.err_name_to_short
                codes.contains(ApiErrorCode.USERNAME_TOO_LONG.errorNumber) ->
                    R.string.err_name_to_long
                codes.contains(ApiErrorCode.USERNAME_IN_USE.errorNumber) ->
                    R.string.err_name_in_use
                else -> 0
            }
        }

        /**
         * This uses the same one-code pattern as validatePassword, accepting lengths 2 through 50
         * inclusive; for example, "a" gives USERNAME_TOO_SHORT.
         */
        fun validateUsername(username: String): ArrayList<Int> {
            val errors = ArrayList<Int>()
            when {
                TextUtils.isEmpty(username) ->
                    errors.add(ApiErrorCode.USERNAME_INVALID.errorNumber)
                username.length < 2 ->
                    errors.add(ApiErrorCode.USERNAME_TOO_SHORT.errorNumber)
                username.length > 50 ->
                    errors.add(ApiErrorCode.USERNAME_TOO_LONG.errorNumber)
            }
            return errors
        }

        /**
         * Only the first field with a matching code gets an error, in the order username, email,
         * birthday, password. With codes for both username and password, only the username layout
         * shows a message. The function returns false and touches nothing when no code maps.
         */
        fun showFieldErrors(
            context: Context,
            usernameLayout: TextInputLayout,
            emailLayout: TextInputLayout,
            birthdayLayout: TextInputLayout,
            passwordLayout: TextInputLayout,
            codes: List<Int>
        ): Boolean {
            var res = usernameErrorRes(codes)
            if (res > 0) {
                usernameLayout.error=context.getString(res)
                return true
            }

            res = emailErrorRes(codes)
            if (res > 0) {
                emailLayout.error=context.getString(res)
                return true
            }
            // The birthday message carries an app-name placeholder, which is replaced here before
            // it is shown.
            res = birthdayErrorRes(codes)
            if (res > 0) {
                // Fill the app name into the message's placeholder.
                val message =
                    context
                        .getString(res)
                        .replace(
                            context.getString(R.string.placeholder_app_name),
                            context.getString(R.string.app_name)
                        )
                birthdayLayout.error=message
                return true
            }

            res = passwordErrorRes(codes)
            if (res > 0) {
                passwordLayout.error=context.getString(res)
                return true
            }

            return false
        }

        /**
         * Every field with a matching code gets a right-side error icon, but the text shows one
         * message. Each later match overwrites res, so the priority is email, then password, then
         * username, then birthday. For example, codes for a too-short username and an email in use
         * mark both fields, while the text reads the email-in-use message. Icons are only ever set
         * here, never removed.
         */
        fun showErrorText(
            context: Context,
            errText: TextView,
            username: EditText,
            email: EditText,
            birthday: EditText,
            password: EditText,
            codes: List<Int>
        ): Boolean {
            var res = birthdayErrorRes(codes)
            if (res > 0) {
                birthday.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
            }
            val nameRes = usernameErrorRes(codes)
            if (nameRes > 0) {
                username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                res = nameRes
            }

            val passwordRes = passwordErrorRes(codes)
            if (passwordRes > 0) {
                password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                res = passwordRes
            }

            val emailRes = emailErrorRes(codes)
            if (emailRes > 0) {
                email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                res = emailRes
            }

            // When no code matched, the text view is collapsed with GONE and false tells the
            // caller that there is nothing to show.
            if (res > 0) {
                // Fill the app name into the message's placeholder.
                errText.text =
                    context
                        .getString(res)
                        .replace(
                            context.getString(R.string.placeholder_app_name),
                            context.getString(R.string.app_name)
                        )
                errText.visibility = View.VISIBLE
                return true
            } else {
                errText.visibility = View.GONE
                return false
            }
        }
    }
}
