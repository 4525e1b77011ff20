/*
 * Handles a failed save started by FieldEditCallback. Error codes are mapped using the same email,
 * name or password choice that was made before saving. A positive result reopens the edit dialog
 * with the rejected value and that error. Any other result, or an exception, shows a generic error
 * dialog if the fragment still has a context.
 */
package com.alvira.datingapp.views

import android.view.View
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.model.User
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.editor.SignupValidator

internal class FieldValidationCallback(private val fieldCallback: FieldEditCallback, private val value: String): ResultCallback<User>() {

    override fun onErrorCodes(codes: List<Int>) {
        // Rows other than email, name and password map to 0, so their codes end in the generic
        // error dialog.
        val error = if (fieldCallback.clickListener.view == fieldCallback.clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_email)) {

            // validate email
            SignupValidator.emailErrorRes(codes)
        } else if (fieldCallback.clickListener.view == fieldCallback.clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_username)) {

            // validate name
            SignupValidator.usernameErrorRes(codes)
        } else if (fieldCallback.clickListener.isPassword) {
            // Validate password
            SignupValidator.passwordErrorRes(codes)
        } else {
            0
        }

        if (error > 0) {
            // Passing fieldCallback back means the next confirmation runs the whole
            // validate-and-save path again.
            UserProfileAboutFragment.openEditDialog(fieldCallback.clickListener.fragment, value, error, fieldCallback.clickListener.isPassword, fieldCallback)
        } else {
            val safeContext = fieldCallback.clickListener.fragment.context
            if (safeContext != null) {
                DialogUtils.showErrorDialog(safeContext)
            }
        }
    }

    override fun onError(e: Exception?) {
        val safeContext = fieldCallback.clickListener.fragment.context
        if (safeContext != null) {
            DialogUtils.showErrorDialog(safeContext)
        }
    }

}
