/*
 * Shows a profile screen in one of two modes. With no non-empty "user" extra it shows the
 * signed-in user's own profile, reloaded on every resume. With the extra it shows a foreign user,
 * parsed from JSON, recorded as a VISIT, bound at once and rebound when the repository returns
 * fresh data. Subclasses draw the screen through bindProfile, updateRelation and updateCoins. The
 * shared user field is replaced by repository callbacks and changed in place by like and favorite
 * actions, and the menu is rebuilt from it after favorite changes. The companion picks the
 * concrete subclass from the view settings and serializes the user into the intent.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.util.ShareActions
import com.alvira.datingapp.common.WebPage
import com.google.gson.Gson
import com.google.gson.JsonParser

abstract class ProfileActivity : BasicActivity() {

    /**
     * Null until onCreate parses a foreign user or onResume loads the own profile; every later
     * repository callback replaces it.
     */
    private var user: User? = null
    /**
     * Set only in onCreate and never reset, so the mode is fixed for the life of the activity.
     */
    private var isOwnProfile: Boolean = false
    protected lateinit var settings: AppFeatures

    /**
     * Called from onCreate, from the loadUser callback, from each own-profile reload and from
     * onUserUpdated, so implementations must cope with being called many times.
     */
    protected abstract fun bindProfile(isOwnProfile: Boolean, foreignUser: User)
    protected abstract fun updateRelation(state: ActivityType)
    protected abstract fun updateCoins(count: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before anything else because onCreateOptionsMenu reads this lateinit property,
        // and reading it unassigned throws.
        settings = SyncRepository(this).client.viewSettings

        val json = intent?.extras?.getString("user")
        if (!TextUtils.isEmpty(json)) {
            val repository = RelationRepository(this)

            user = parseUser(json!!)
            Analytics.trackEvent(this, AnalyticsEvent.OPEN_FOREIGN_PROFILE, AnalyticsParam("foreignUserId", user!!.userId))
            // onCreate runs again when the activity is recreated, so a VISIT relation is created
            // on each creation, not only on the first open.
            repository.createRelation(ActivityType.VISIT, user!!)
            // Binding the intent's copy first fills the screen while loadUser runs; the callback
            // rebinds with fresh data and rebuilds the menu, since its favorite state may differ.
            bindProfile(isOwnProfile = false, foreignUser = user!!)
            repository.loadUser(user!!.userId, object : ResultCallback<User>() {
                override fun onBeforeResult(data: User) {
                    user = data
                    bindProfile(isOwnProfile = false, foreignUser = data)
                    invalidateOptionsMenu()
                }
            })
        } else {
            isOwnProfile = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Branches are checked in order: own profile first, then the favorites menus only when the
        // feature is on and a user exists, else the plain foreign menu.
        when {
            isOwnProfile -> {
                menuInflater.inflate(R.menu.profile, menu)

                // the alternative profile layout hides the first item of the own profile menu
                if (settings.isNewProfile && menu != null) {
                    val firstItemOwnProfile = menu.getItem(0)
                    if (firstItemOwnProfile != null) {
                        firstItemOwnProfile.isVisible = false
                    }
                }
            }
            settings.isFavorites && user != null -> {
                // For example, stateFavorited FAVORITE inflates the active menu, whose fav_active
                // item calls toggleFavorite(false).
                menuInflater.inflate(if (user!!.stateFavorited == ActivityType.FAVORITE) R.menu.foreign_profile_fav_active else R.menu.foreign_profile_fav, menu)
            }
            else -> {
                menuInflater.inflate(R.menu.foreign_profile, menu)
            }
        }

        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onForeignUserLoaded(user: User) {
        // Reacts only when the loaded user's id equals the shown one, then marks the local copy as
        // MATCH and refreshes the like state.
        if (this.user != null && user.userId == this.user!!.userId) {
            this.user!!.state = ActivityType.MATCH
            updateRelation(ActivityType.MATCH)
        }
    }

    override fun onUserUpdated(user: User) {
        this.user = user
        // Passes the current mode through, so an update on the own profile still binds as own.
        bindProfile(isOwnProfile = isOwnProfile, foreignUser = this.user!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code 1 is the purchase screen
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && user != null) {
            // If the result has no "coins" extra, the user's current coinsCount is shown
            // unchanged.
            updateCoins(data.getIntExtra("coins", user!!.coinsCount))
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        // Reloading on each resume makes the own profile show changes made in the edit or purchase
        // screens; foreign profiles are not reloaded here.
        if (isOwnProfile) {
            val callback = object : ResultCallback<User>() {
                override fun onBeforeResult(data: User) {
                    user = data
                    bindProfile(isOwnProfile = isOwnProfile, foreignUser = data)
                }
            }

            UserRepository(this).loadUser(callback, refreshOnline = true)
        }

        super.onResume()
    }

    /**
     * Subclasses call this after their layout is set; toolbar menu clicks then go to
     * handleMenuItem.
     */
    protected fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setOnMenuItemClickListener { handleMenuItem(it) }
    }

    protected fun openChat() {
        user?.let { ChatActivity.start(this, it) }
    }

    protected fun openPurchase() {
        // Request code 1 is the value onActivityResult checks for purchase results.
        ActivityCompat.startActivityForResult(this, PurchaseActivity.createIntent(this), 1, null)
    }

    protected fun toggleFavorite(isFavorite: Boolean) {
        // Returns early when there is no user, on the own profile, or when the state already
        // matches, e.g. already FAVORITE and isFavorite true, so repeated taps create no duplicate
        // requests.
        if (user == null || isOwnProfile || (user!!.stateFavorited === ActivityType.FAVORITE) == isFavorite) {
            return
        }

        // The local state changes before the repository call; invalidateOptionsMenu below then
        // makes onCreateOptionsMenu pick the other favorite menu.
        user!!.stateFavorited = if (isFavorite) ActivityType.FAVORITE else ActivityType.NONE

        if (isFavorite) {
            RelationRepository(this).createRelation(ActivityType.FAVORITE, user!!)
        } else {
            RelationRepository(this).updateFavorite(user!!.userId, ActivityType.FAVORITE)
        }

        invalidateOptionsMenu()
    }

    protected fun likeUser() {
        // A like is ignored once the state is LIKE or MATCH, so a match is never set back to LIKE.
        if (user == null || isOwnProfile || user!!.state === ActivityType.MATCH || user!!.state === ActivityType.LIKE)
            return

        user!!.state = ActivityType.LIKE
        RelationRepository(this).createRelation(ActivityType.LIKE, user!!)
        updateRelation(ActivityType.LIKE)
    }

    /**
     * Returns true for each handled id and false for unknown ones, so other handlers may still
     * process them.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit -> startActivity(Intent(this, ProfileEditActivity::class.java))
            R.id.logout -> UserRepository(this).requestLogout()
            R.id.invite -> ShareActions.shareInvite(this)
            R.id.buyCoins -> ActivityCompat.startActivityForResult(this, PurchaseActivity.createIntent(this@ProfileActivity), 1, null)
            R.id.block -> {
                // Still reports the item as handled when the activity is finishing or has no user.
                if (isFinishing || user == null) {
                    return true
                }

                // The BLOCK relation is created only when the dialog's click listener fires.
                DialogUtils.showBlockDialog(this, DialogInterface.OnClickListener { _, _ ->
                    RelationRepository(this).createRelation(ActivityType.BLOCK, user!!)
                })
            }
            R.id.fav -> toggleFavorite(true)
            R.id.fav_active -> toggleFavorite(false)
            R.id.report_user -> user?.let { ShareActions.reportUser(this, it) }
            R.id.about -> WebViewActivity.start(this, WebPage.ABOUT)
            R.id.guidelines -> WebViewActivity.start(this, WebPage.GUIDELINES)
            R.id.delete -> WebViewActivity.start(this, WebPage.DELETE_USER)
            R.id.termsOfService -> WebViewActivity.start(this, WebPage.TERMS_OF_SERVICE)
            R.id.privacyPolicy -> WebViewActivity.start(this, WebPage.PRIVACY_POLICY)
            R.id.faq -> WebViewActivity.start(this, WebPage.FAQ)
            else -> return false
        }

        return true
    }

    companion object {
        fun parseUser(json: String): User {
            // asJsonObject throws if the string is valid JSON but not an object.
            val rootElement = JsonParser().parse(json).asJsonObject
            return Gson().fromJson(rootElement, User::class.java)
        }

        fun createIntent(context: Context, user: User?, isEdit: Boolean): Intent {
            // isNewProfile wins over isEdit, so with it on even an edit request opens
            // ProfileActivityAlternative.
            val clazz: Class<*> = when {
                SyncRepository(context).client.viewSettings.isNewProfile -> ProfileActivityAlternative::class.java
                isEdit -> ProfileEditActivity::class.java
                else -> ProfileActivityDefault::class.java
            }

            val intent = Intent(context, clazz)
            // With no user no extra is added, and the target activity opens in own-profile mode.
            user?.let { intent.putExtra("user", Gson().toJson(it)) }
            return intent
        }

        fun start(context: Context, user: User? = null, isEdit: Boolean = false) {
            context.startActivity(createIntent(context, user, isEdit))
        }
    }
}
