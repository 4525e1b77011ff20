/*
 * Fills the classic profile layout through the hooks ProfileActivity calls: bindProfile sets the
 * image pager, texts and which buttons show, and updateRelation or updateCoins refresh the like
 * button or the coin count. Clicks are passed to the base class's likeUser, openChat and
 * openPurchase.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.adapters.UserImagePagerAdapter
import com.alvira.datingapp.widgets.RoundActionButton
import com.appspartner.flirtme.R

/**
 * The profile screen of the classic design: the user's images in a pager, name, age, city and
 * the about-me text; like and chat for a foreign user, the coin balance for the own one.
 */
class ProfileActivityDefault : ProfileActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        // Set before super.onCreate, which binds a passed-in user at once.
        setContentView(R.layout.activity_profile_default)
        super.onCreate(savedInstanceState)
        setupToolbar(findViewById(R.id.act_prof_dflt_toolbar))
        findViewById<View>(R.id.act_prof_dflt_btLike).setOnClickListener { likeUser() }
        findViewById<View>(R.id.act_prof_dflt_btChat).setOnClickListener { openChat() }
        findViewById<View>(R.id.act_prof_dflt_coinLayout).setOnClickListener { openPurchase() }
    }

    override fun bindProfile(isOwnProfile: Boolean, foreignUser: User) {
        title = foreignUser.name
        findViewById<ViewPager>(R.id.act_prof_dflt_pager).adapter = UserImagePagerAdapter(this, foreignUser)
        val age = DateHelpers.getAgeFromBirthDate(foreignUser.birthday)
        // The age is appended only when positive; an age of 27 gives "name, 27", and 0 or less
        // leaves the name alone.
        findViewById<TextView>(R.id.act_prof_dflt_name).text = foreignUser.name + if (age > 0) ", $age" else ""
        findViewById<TextView>(R.id.act_prof_dflt_city).text = foreignUser.city
        findViewById<TextView>(R.id.act_prof_dflt_aboutMe).text = foreignUser.profile.aboutMe
        // The own profile shows the coin balance and hides like and chat; a foreign profile is the
        // reverse.
        findViewById<View>(R.id.act_prof_dflt_coinLayout).visibility = if (isOwnProfile) View.VISIBLE else View.GONE
        findViewById<View>(R.id.act_prof_dflt_btLike).visibility = if (isOwnProfile) View.GONE else View.VISIBLE
        findViewById<View>(R.id.act_prof_dflt_btChat).visibility = if (isOwnProfile) View.GONE else View.VISIBLE
        // So the first bind already shows the coin count or the like state.
        if (isOwnProfile) updateCoins(foreignUser.coinsCount) else updateRelation(foreignUser.state)
    }

    override fun updateRelation(state: ActivityType) {
        // The button is drawn selected for a like or a match and plain for every other state.
        findViewById<RoundActionButton>(R.id.act_prof_dflt_btLike).isSelected = state === ActivityType.LIKE || state === ActivityType.MATCH
    }

    override fun updateCoins(count: Int) {
        findViewById<TextView>(R.id.act_prof_dflt_coinsCount).text = count.toString()
    }
}
