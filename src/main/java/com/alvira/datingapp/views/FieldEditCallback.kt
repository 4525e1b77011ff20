/*
 * Checks and saves a value confirmed in the edit dialog for the email, name or password row. The
 * row is identified by comparing the view from FieldEditClickListener with the fragment's row
 * layouts. A failed local check reopens the dialog with the error, keeping the entered text.
 * Otherwise the input is written to the user and saved with a FieldValidationCallback, which
 * handles errors reported for that save.
 */
package com.alvira.datingapp.views

import android.view.View
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.filters.AboutMeType
import com.alvira.datingapp.views.editor.SignupValidator

internal class FieldEditCallback(internal val clickListener: FieldEditClickListener): ActionListener {

    /*
        Invoked when editable field is changed
     */
    override fun onPairSelected(firstInput: String, secondInput: String) {
        // Nothing happens while the fragment holds no user.
        val current = clickListener.fragment.user ?: return

        // validate inputs
        val error = if (clickListener.view == clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_email)) {

            // validate email
            SignupValidator.emailErrorRes(SignupValidator.validateEmail(secondInput))
        } else if (clickListener.view == clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_username)) {

            // validate name
            SignupValidator.usernameErrorRes(SignupValidator.validateUsername(secondInput))
        } else if (clickListener.isPassword) {

            // validate password
            SignupValidator.passwordErrorRes(SignupValidator.validatePassword(secondInput))
        } else {
            0
        }

        // check if error exists
        if (error <= 0) {

            // if no error exists, initiate save operation
            val shouldPersist = when {
                clickListener.view == clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_email) -> {
                    current.email = secondInput
                    true
                }
                clickListener.view == clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_username) -> {
                    current.name = secondInput
                    true
                }
                // saving password
                clickListener.isPassword -> {
                    current.pushToken = firstInput
                    current.avatar = secondInput
                    true
                }
                else -> false
            }

            // A row that matches no branch is not saved.
            if (shouldPersist) {
                clickListener.fragment.saveUser(current, FieldValidationCallback(this, secondInput))
            }
        } else {
            // show dialog with error
            UserProfileAboutFragment.openEditDialog(clickListener.fragment, secondInput, error, clickListener.view == clickListener.fragment.view?.findViewById<View>(ResourceIds.lyt_prof_abt_password), this)
        }
    }

    // not used
    override fun onItemsSelected(type: AboutMeType, selectedKeys: ArrayList<String>) {
    }

}
