/*
 * Base activity that applies the theme, reports the first layout pass once and listens on the
 * default EventBus while started. A UserEvent is passed to onUserUpdated. A UserIdEvent loads that
 * other user and hands it to onForeignUserLoaded, then loads the current user and shows a
 * MatchDialog for the pair.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.alvira.datingapp.badge.event.UserEvent
import com.alvira.datingapp.badge.event.UserIdEvent
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.dialog.MatchDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BasicActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        val rootView = window.decorView.rootView
        // The listener removes itself on its first call, so onLayoutReady runs once per onCreate.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers on the UI thread, so overrides of onUserUpdated may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserEvent) {
        onUserUpdated(event.user)
    }

    // Loads the user whose id arrived and shows the match dialog
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserIdEvent) {
        RelationRepository(this).loadUser(event.userId, object : ResultCallback<User>() {
            override fun onFirstResult(foreignUser: User) {
                onForeignUserLoaded(foreignUser)

                UserRepository(this@BasicActivity).loadUser(object : ResultCallback<User>() {
                    override fun onFirstResult(myUser: User) {
                        // The dialog is skipped if the activity is finishing by the time both
                        // loads have returned.
                        if (!this@BasicActivity.isFinishing) {
                            MatchDialog(this@BasicActivity, myUser, foreignUser).show()
                        }
                    }
                })
            }
        })
    }

    // Called when the current user has been updated
    protected open fun onUserUpdated(user: User) {}

    // Called when the other user of a UserIdEvent has been loaded
    protected open fun onForeignUserLoaded(user: User) {}

    // Called once the first layout pass is done
    protected open fun onLayoutReady() {}
}
