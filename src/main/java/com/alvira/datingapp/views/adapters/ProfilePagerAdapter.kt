/*
 * Builds the two pages of a profile screen for ViewPager2: position 0 is the about page and any
 * other position is the images page. Both pages are created with the same editable flag and user.
 * The adapter keeps references to them, so the hosting activity can forward activity results,
 * permission results and user updates through it.
 */
package com.alvira.datingapp.views.adapters

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.ProfileImagesFragment
import com.alvira.datingapp.views.UserProfileAboutFragment

class ProfilePagerAdapter(fragmentActivity: FragmentActivity, private val editable: Boolean, private val user: User) : FragmentStateAdapter(fragmentActivity) {

  /**
   * These fields hold the pages the fragment manager restored, then the latest fragment from
   * createFragment, so results and user updates can be passed on to it.
   */
  private var imagesFragment: ProfileImagesFragment? = fragmentActivity.supportFragmentManager.fragments.filterIsInstance<ProfileImagesFragment>().firstOrNull()
  private var profileFragment: UserProfileAboutFragment? = fragmentActivity.supportFragmentManager.fragments.filterIsInstance<UserProfileAboutFragment>().firstOrNull()

  override fun getItemCount(): Int {
    return 2
  }

  /**
   * The about page gets the result first, then the images page; a page that has not been created
   * or restored yet is skipped.
   */
  fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    this.profileFragment?.onActivityResult(requestCode, resultCode, data)
    this.imagesFragment?.onActivityResult(requestCode, resultCode, data)
  }

  override fun createFragment(position: Int): Fragment {
    if (position == 0) {
      this.profileFragment = UserProfileAboutFragment()
      val fragment = this.profileFragment
      fragment!!.updateUser(this.editable, this.user)
      return fragment
    }
    // Any position other than 0 lands here, which with a count of 2 is only position 1.
    this.imagesFragment = ProfileImagesFragment()
    val fragment = this.imagesFragment
    fragment!!.updateUser(this.editable, this.user)
    return fragment
  }

  fun forwardPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    this.profileFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    this.imagesFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * Only the about page gets the new user; the images page keeps the user it was created with.
   */
  fun updateUser(editable: Boolean, user: User) {
    this.profileFragment?.updateUser(editable, user)
  }
}
