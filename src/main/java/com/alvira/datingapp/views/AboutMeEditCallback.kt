/*
 * Applies text confirmed in the About me edit dialog. It stores the second input as the user's
 * about-me text, refreshes the about-me TextView the same way onUserUpdated does, and saves the
 * user through the fragment held by the AboutMeEditListener that created this callback. The first
 * input is ignored.
 */
package com.alvira.datingapp.views

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.filters.AboutMeType

internal class AboutMeEditCallback(private val listener: AboutMeEditListener): ActionListener {
    // Callback when user changed About me
    override fun onPairSelected(firstInput: String, secondInput: String) {
        listener.user.profile.aboutMe = secondInput
        // An empty text shows the R.string.aboutme placeholder instead. The view is hidden only
        // when the text is empty and the listener is not editable.
        listener.fragment.requireView().findViewById<TextView>(ResourceIds.frgmt_prf_tab_usr_aboutme).text =
            if (TextUtils.isEmpty(listener.user.profile.aboutMe)) {
                listener.fragment.getString(R.string.aboutme)
            } else {
                listener.user.profile.aboutMe
            }
        listener.fragment.requireView().findViewById<TextView>(ResourceIds.frgmt_prf_tab_usr_aboutme).visibility =
            if (TextUtils.isEmpty(listener.user.profile.aboutMe) && !listener.editable) {
                View.GONE
            } else {
                View.VISIBLE
            }
        listener.fragment.saveUser(listener.user)
    }

    // not used
    override fun onItemsSelected(type: AboutMeType, selectedKeys: ArrayList<String>) {
    }
}
