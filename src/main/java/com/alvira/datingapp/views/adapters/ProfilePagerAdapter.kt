package com.alvira.datingapp.views.adapters

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.ProfileImagesFragment
import com.alvira.datingapp.views.UserProfileAboutFragment

/**
 * Two pages: page 0 is the profile-about fragment, page 1 the images fragment.
 */
class ProfilePagerAdapter(fragmentActivity: FragmentActivity, private val enabled: Boolean, private val user: User) : FragmentStateAdapter(fragmentActivity) {

  /**
   * These fields hold the pages the fragment manager restored, then the latest fragment from
   * createFragment, so results and user updates can be passed on to it.
   */
  private var matchesFragment: ProfileImagesFragment? = fragmentActivity.supportFragmentManager.fragments.filterIsInstance<ProfileImagesFragment>().firstOrNull()
  private var profileFragment: UserProfileAboutFragment? = fragmentActivity.supportFragmentManager.fragments.filterIsInstance<UserProfileAboutFragment>().firstOrNull()

  override fun getItemCount(): Int {
    return 2
  }

  fun forwardActivityResult(i: Int, i2: Int, intent: Intent?) {
    // Both fragments get every result; each must ignore request codes that are not its own.
    this.profileFragment?.onActivityResult(i, i2, intent)
    this.matchesFragment?.onActivityResult(i, i2, intent)
  }

  override fun createFragment(i: Int): Fragment {
    if (i == 0) {
      // Each call replaces the stored reference, so forwarding reaches only the newest instance.
      this.profileFragment = UserProfileAboutFragment()
      val fragment = this.profileFragment
      fragment!!.updateUser(this.enabled, this.user)
      return fragment
    }
    this.matchesFragment = ProfileImagesFragment()
    val fragment2 = this.matchesFragment
    fragment2!!.updateUser(this.enabled, this.user)
    return fragment2
  }

  fun forwardPermissionsResult(i: Int, strArr: Array<out String>, iArr: IntArray) {
    this.profileFragment?.onRequestPermissionsResult(i, strArr, iArr)
    this.matchesFragment?.onRequestPermissionsResult(i, strArr, iArr)
  }

  fun updateUser(z: Boolean, user: User) {
    // Only the about page is updated; the images page keeps the user it was created with.
    this.profileFragment?.updateUser(z, user)
  }
}
