package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alvira.datingapp.model.User
import com.alvira.datingapp.widgets.NetworkImage

/**
 * Swaps between the app icon and title and a user's image and name by animating scaleX between 0
 * and 1.
 */
class ProfileCardFlipper(
        context: Context,
        appIcon: ImageView,
        appTitle: TextView,
        userImage: NetworkImage,
        userName: TextView
) : PagedLoader(context) {

    private val appIconView = appIcon
    private val appTitleView = appTitle
    private val userImageView = userImage
    private val userNameView = userName

    private var nextIsClear = true
    private var userCleared = true

    init {
        this.appIconView.visibility = View.VISIBLE
        this.appTitleView.visibility = View.VISIBLE
        this.userImageView.visibility = View.VISIBLE
        this.userNameView.visibility = View.VISIBLE
        reset()
    }

    private fun animateScale(view: View, up: Boolean) {
        // When up is true the view shrinks to 0 width. When it is false the view grows back to 1,
        // so up means "hide" here.
        view.animate().scaleX(if(up) 0f else 1f).setDuration(250).start()
    }

    // Shows the given user in place of the app branding, or the branding again when user is null.
    private fun showUser(user: User?) {
        user?.let {
            userImageView.setImageByUser(it)
            userNameView.text = it.name
        }
        // The branding hides while a user is shown, and the user views hide when user is null.
        animateScale(appIconView, user != null)
        animateScale(appTitleView, user != null)
        animateScale(userImageView, user == null)
        animateScale(userNameView, user == null)
    }

    /**
     * This resets to branding shown and user hidden by setting scaleX directly, without animating.
     * The next showNext call then shows a user.
     */
    override fun reset() {
        userCleared = true
        nextIsClear = true
        appIconView.scaleX = 1f
        appTitleView.scaleX = 1f
        userImageView.scaleX = 0f
        userNameView.scaleX = 0f
    }

    // Alternates between the app branding and the next user every 5 seconds.
    override fun showNext() {
        // The cycle only continues while isLoading is true. Returning here without posting ends
        // the 5-second loop.
        if (!isLoading) {
            return
        }
        if (nextIsClear) {
            // The branding is only animated back if a user is currently on screen, so the first
            // branding step after a reset does nothing visible.
            if (!userCleared) {
                showUser(null)
            }
            userCleared = true
            nextIsClear = false
        } else {
            val user: List<User> = takeNext(1)
            if (user.isEmpty()) {
                // With no user left, the views go back to the branding and the loop stops, because
                // nothing is posted.
                reset()
                return
            }
            showUser(user[0])
            userCleared = false
            nextIsClear = true
        }
        postDelayed(
            object :Runnable{
                override fun run() {
                    showNext()
                }

            },
            5000)
    }
}
