/*
 * When the about-me view is clicked, opens the edit dialog with the current text (or "" when it is
 * null), no error and no password mode. The result goes to an AboutMeEditCallback that reads this
 * listener's fragment, user and editable flag.
 */
package com.alvira.datingapp.views

import android.view.View
import com.alvira.datingapp.model.User

/*
    Invoked when About me view is clicked
 */
internal class AboutMeEditListener(internal val fragment:
                                   UserProfileAboutFragment, internal val user: User,
                                   internal val editable: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {

        val editAboutMeClickListener = AboutMeEditCallback(this)
        UserProfileAboutFragment.openEditDialog(fragment, user.profile.aboutMe ?: "", 0, false, editAboutMeClickListener)
    }

}
