/*
 * On click, opens the edit dialog for one profile row, prefilled with the row's value, though the
 * password row starts empty. The confirmed input goes to a FieldEditCallback that reads this
 * listener's fragment, row view and password flag.
 */
package com.alvira.datingapp.views

import android.view.View

internal class FieldEditClickListener(internal val fragment: UserProfileAboutFragment,
                                      internal val isPassword: Boolean, internal val value: String,
                                      internal val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Open editor dialog
        UserProfileAboutFragment.openEditDialog(
            fragment,
            if (isPassword) "" else value,
            0,
            isPassword,
            FieldEditCallback(this)
        )
    }
}
