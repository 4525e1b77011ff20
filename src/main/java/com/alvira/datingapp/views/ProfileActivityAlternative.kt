/*
 * Renders the profile in a scrolling layout with a header image, name and city, like and chat
 * buttons, a coin counter and a tabbed view pager. The content view is set before the base
 * onCreate, which may bind a foreign user at once. Each bindProfile call updates the views,
 * creates or updates the pager adapter and replaces the tab mediator. Activity and permission
 * results are passed on to the pager adapter after the base class handles them.
 */
package com.alvira.datingapp.views

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DeviceUtils
import com.alvira.datingapp.util.KeyboardUtils
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.adapters.ProfilePagerAdapter
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_profile_alternative.*

class ProfileActivityAlternative : ProfileActivity() {
    // Kept between binds so the previous mediator can be detached before a new one is attached.
    private var tabMediator: TabLayoutMediator? = null

    override fun onLayoutReady() {
        super.onLayoutReady()

        // Posted with a 20 ms delay, so the scroll to the top runs on a later pass of the message
        // loop, after this callback returns.
        Handler().postDelayed({ act_prof_altnv_scrollView.scrollTo(0, 0) }, 20)
    }

    override fun bindProfile(isOwnProfile: Boolean, user: User) {
        // copy the signature fingerprints on long press, only for this one account
        if (isOwnProfile && user.userId == "21bbfc4c-001e-4419-9199-53cade452f51") {
            act_prof_altnv_image.setOnLongClickListener {
                val fingerprint = DeviceUtils.getSignatureFingerprints(this)
                KeyboardUtils.copyToClipboard(this, fingerprint)
                Toast.makeText(this, "COPIED!", Toast.LENGTH_LONG).show()
                return@setOnLongClickListener true
            }
        }

        // On the own profile, the like and chat buttons are INVISIBLE, so they keep their space,
        // while foreign profiles hide the coin layout with GONE.
        act_prof_altnv_coinLayout.visibility = if (isOwnProfile) View.VISIBLE else View.GONE
        act_prof_altnv_btLike.visibility = if (isOwnProfile) View.INVISIBLE else View.VISIBLE
        act_prof_altnv_btChat.visibility = if (isOwnProfile) View.INVISIBLE else View.VISIBLE

        // The click listener is set in both modes, but on foreign profiles the layout is GONE and
        // cannot be tapped.
        act_prof_altnv_coinLayout.setOnClickListener { openPurchase() }

        if (isOwnProfile) {
            act_prof_altnv_coinsCount.text = user.coinsCount.toString()
        }

        // The adapter is created on the first bind only; later binds pass the new user to the same
        // adapter.
        if (act_prof_altnv_viewPager.adapter == null) {
            act_prof_altnv_viewPager.adapter = ProfilePagerAdapter(this, isOwnProfile, user)
        } else {
            val adapter = act_prof_altnv_viewPager.adapter as ProfilePagerAdapter
            adapter.updateUser(isOwnProfile, user)
        }

        // Position 0 is the profile tab and every later position is the images tab. The mediator of
        // the previous bind is detached before a new one is attached.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(act_prof_altnv_tabLayout, act_prof_altnv_viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = getString(if (position <= 0) R.string.profile else R.string.images) }).also { it.attach() }

        act_prof_altnv_titleView.text = user.name

        val age = DateHelpers.getAgeFromBirthDate(user.birthday)
        // Example: age 25 gives "name, 25"; an age of 0 or less shows the name alone.
        act_prof_altnv_name.text = user.name + if (age > 0) ", $age" else ""
        // The distance is appended only when non-empty; otherwise only the city is shown.
        act_prof_altnv_city.text = user.city + if (!TextUtils.isEmpty(user.distance)) ", ${user.distance}" else ""

        act_prof_altnv_image.setImageByUser(user)

        // Like state applies only to foreign profiles, whose buttons are visible.
        if (!isOwnProfile) {
            updateRelation(user.state)
        }
    }

    override fun updateRelation(state: ActivityType) {
        // Selected for both LIKE and MATCH, so a MATCH set by onForeignUserLoaded keeps the button
        // lit.
        act_prof_altnv_btLike.isSelected = (state === ActivityType.LIKE || state === ActivityType.MATCH)
    }

    override fun updateCoins(count: Int) {
        act_prof_altnv_coinsCount.text = count.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Before the first bind the adapter is null and the result is not forwarded.
        act_prof_altnv_viewPager?.adapter?.let {
            (it as ProfilePagerAdapter).forwardActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        // Set before super.onCreate because the base onCreate calls bindProfile for a foreign
        // user, which reads these views.
        setContentView(R.layout.activity_profile_alternative)
        super.onCreate(savedInstanceState)
        setupToolbar(act_prof_altnv_toolbar)

        // When isNewCoins is off, the layout's coin image is replaced by the mipmap coin.
        if (!AppState.get(this).client.viewSettings.isNewCoins) {
            act_prof_altnv_coinImage.setImageResource(R.mipmap.coin)
        }

        // moves the top layout against the scroll by a fraction of the scroll offset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: scrollY 100 gives topLayout.scrollTo(scrollX, -70), moving its content down
            // 70 pixels while the page scrolls up 100. The listener is set only on API 23 and
            // later.
            act_prof_altnv_scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                act_prof_altnv_topLayout.scrollTo(scrollX, (scrollY.toDouble() * -0.7).toInt())
            })
        }

        act_prof_altnv_btLike.setOnClickListener { likeUser() }
        act_prof_altnv_btChat.setOnClickListener { openChat() }
        // Tapping the header image jumps to position 1, which the tab strategy labels as the
        // images tab.
        act_prof_altnv_image.setOnClickListener { act_prof_altnv_viewPager.setCurrentItem(1, true) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        act_prof_altnv_viewPager?.adapter?.let {
            (it as ProfilePagerAdapter).forwardPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
