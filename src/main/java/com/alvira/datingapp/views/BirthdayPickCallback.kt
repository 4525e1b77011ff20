/*
 * Receives a date from the birthday picker, shows it in the birthday row, stores it on the user
 * and saves the user through the fragment.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DialogUtils

internal class BirthdayPickCallback(private val context: Context, private val listener: BirthdayClickListener): DialogUtils.Companion.DateSelectListener {

    // Birthday selected callback
    override fun onDateSelected(frontendDate: String) {
        listener.fragment.requireView().findViewById<View>(ResourceIds.lyt_prof_abt_birthday)
                .findViewById<TextView>(ResourceIds.itm_prfle_abt_text).text = frontendDate

        // The row keeps the short display string while the model gets the backend form.
        // onUserUpdated converts the backend form back to the display form when it fills the row.
        listener.user.birthday = DateHelpers.convertDateFormat(
            context,
            frontendDate,
            DateFormatType.FRONTEND_DATE_SHORT,
            DateFormatType.BACKEND_DATE
        )
        listener.fragment.saveUser(listener.user)

    }
}
