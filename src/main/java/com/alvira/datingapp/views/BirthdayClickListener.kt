/*
 * On click, opens a date picker seeded with the text the birthday row shows now. The picked date
 * goes to a BirthdayPickCallback, which updates the row and saves the user.
 */
package com.alvira.datingapp.views

import android.view.View
import android.widget.TextView
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DialogUtils

internal class BirthdayClickListener(internal val fragment: UserProfileAboutFragment,
                                     internal val user: User, editable: Boolean): View.OnClickListener {

    override fun onClick(v: View?) {
        // A click after the fragment has lost its context does nothing.
        val safeContext = fragment.context ?: return
        val birthdayTextView = fragment.requireView().findViewById<View>(ResourceIds.lyt_prof_abt_birthday)
            .findViewById<TextView>(ResourceIds.itm_prfle_abt_text)
        DialogUtils.showDatePicker(
            safeContext, birthdayTextView.text.toString(),
            BirthdayPickCallback(safeContext, this)
        )
    }

}
