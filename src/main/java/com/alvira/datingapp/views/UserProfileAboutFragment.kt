/*
 * Shows the About tab of a user profile, editable when onUserUpdated is called with editable true.
 * Each update with an attached activity fills the about-me text. For an editable profile it also
 * binds the email, name, password and birthday rows to click listeners; these open AboutMeDialog
 * through openEditDialog, and their callbacks change the user and call saveUser. For a read-only
 * profile those four rows are hidden. A ProfileAboutPanel under the about-me root is created on
 * the first update and given the profile on each update.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.Profile
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.views.editor.OnProfileChangedListener
import com.alvira.datingapp.views.editor.ProfileAboutPanel

class UserProfileAboutFragment : UserFragment() {
    companion object {
        // Lets the click listeners and callbacks open the private edit dialog
        fun openEditDialog(fragment: UserProfileAboutFragment, text: String, errorResId: Int, passwordMode: Boolean, listener: ActionListener) {
            fragment.showEditDialog(text, errorResId, passwordMode, listener)
        }
    }

    /**
     * Assigned only once, inside onUserUpdated.
     */
    private var aboutMeController: ProfileAboutPanel? = null

    private fun showEditDialog(text: String, errorResId: Int, passwordMode: Boolean, listener: ActionListener) {
        // Requests that arrive while the fragment has no context are dropped.
        val safeContext = context ?: return
        AboutMeDialog(safeContext, text, errorResId, passwordMode, listener).show()
    }

    /**
     * Shows one labelled row with its icon and value, and makes a click on it open the edit
     * dialog. The row counts as the password row only when it is the lyt_prof_abt_password view,
     * which switches the editor to password mode with an empty starting text.
     */
    private fun bindInfoRow(row: View, labelRes: Int, iconRes: Int, value: String) {
        row.visibility = View.VISIBLE
        val isPasswordField = row == requireView().findViewById<View>(ResourceIds.lyt_prof_abt_password)
        row.findViewById<TextView>(ResourceIds.itm_prfle_abt_label).setText(labelRes)
        val valueView = row.findViewById<TextView>(ResourceIds.itm_prfle_abt_text)
        valueView.setText(value)
        row.findViewById<ImageView>(ResourceIds.itm_prfle_abt_icon).setImageResource(iconRes)
        // The listener keeps this value, so the dialog starts from the text bound here until the
        // next onUserUpdated rebinds the row.
        row.setOnClickListener(FieldEditClickListener(this, isPasswordField, value, row))
    }

    override fun onUserUpdated(editable: Boolean, user: User) {
        // Nothing is bound while the fragment is not attached to an activity.
        val safeActivity = activity ?: return

        // An empty about-me shows the R.string.aboutme placeholder. It is hidden only when the
        // profile is also not editable, so an editable profile keeps a view that can be tapped to
        // add text.
        requireView().findViewById<TextView>(ResourceIds.frgmt_prf_tab_usr_aboutme).text =
            if (TextUtils.isEmpty(user.profile.aboutMe)) {
                getString(R.string.aboutme)
            } else {
                user.profile.aboutMe
            }
        requireView().findViewById<TextView>(ResourceIds.frgmt_prf_tab_usr_aboutme).visibility =
            if (TextUtils.isEmpty(user.profile.aboutMe) && !editable) View.GONE else View.VISIBLE
        if (editable) {
            bindInfoRow(requireView().findViewById(ResourceIds.lyt_prof_abt_email), R.string.email, R.drawable.email, user.email)
            bindInfoRow(requireView().findViewById(ResourceIds.lyt_prof_abt_username), R.string.name, R.drawable.username, user.name)
            // The password row shows a fixed mask, not the stored value.
            bindInfoRow(requireView().findViewById(ResourceIds.lyt_prof_abt_password), R.string.password, R.drawable.password, "******")
            requireView().findViewById<TextView>(ResourceIds.frgmt_prf_tab_usr_aboutme).setOnClickListener(AboutMeEditListener(this, user, true))
            requireView().findViewById<View>(ResourceIds.lyt_prof_abt_birthday).apply {
                visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.itm_prfle_abt_label).setText(R.string.birthday)
                // The birthday is stored in the backend format and shown in the short display
                // format. An empty or null birthday shows an empty text, which also becomes the
                // date picker's starting text.
                findViewById<TextView>(ResourceIds.itm_prfle_abt_text).text =
                    if (!TextUtils.isEmpty(user.birthday)) {
                        DateHelpers.convertDateFormat(
                            safeActivity,
                            user.birthday!!,
                            DateFormatType.BACKEND_DATE,
                            DateFormatType.FRONTEND_DATE_SHORT
                        )
                    } else {
                        ""
                    }
                findViewById<ImageView>(ResourceIds.itm_prfle_abt_icon).setImageResource(R.drawable.calendar)
                setOnClickListener(BirthdayClickListener(this@UserProfileAboutFragment, user, true))
            }
        } else {
            // Read-only profiles hide all four rows, and this branch attaches no click listeners.
            requireView().findViewById<View>(ResourceIds.lyt_prof_abt_email).visibility = View.GONE
            requireView().findViewById<View>(ResourceIds.lyt_prof_abt_password).visibility = View.GONE
            requireView().findViewById<View>(ResourceIds.lyt_prof_abt_username).visibility = View.GONE
            requireView().findViewById<View>(ResourceIds.lyt_prof_abt_birthday).visibility = View.GONE
        }

        // The panel is built once with the first call's editable flag; later calls only rebind
        // the profile.
        if (aboutMeController == null) {
            aboutMeController = ProfileAboutPanel(
                safeActivity,
                requireView().findViewById(ResourceIds.frgmt_prf_tab_usr_aboutmeRoot),
                editable,
                object : OnProfileChangedListener {
                    override fun onProfileChanged(profile: Profile) {
                        // Writes to the user held now, not to the one of the panel's creation.
                        val current = this@UserProfileAboutFragment.user ?: user
                        current.profile = profile
                        saveUser(current)
                    }
                }
            )
        }
        aboutMeController?.bindProfile(user.profile)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        return inflater.inflate(R.layout.fragment_profile_tab_user, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
