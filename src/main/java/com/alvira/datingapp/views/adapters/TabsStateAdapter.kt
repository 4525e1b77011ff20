/*
 * Supplies one fragment per Screen in the tab list to ViewPager2, building each through
 * Screen.createFragment. The page count follows the list's size on every call.
 */
package com.alvira.datingapp.views.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alvira.datingapp.views.screens.Screen

class TabsStateAdapter(fragmentActivity: FragmentActivity, private val tabs: ArrayList<Screen>) : FragmentStateAdapter(fragmentActivity) {
  override fun createFragment(i: Int): Fragment {
    return Screen.createFragment(this.tabs[i])
  }

  override fun getItemCount(): Int {
    return this.tabs.size
  }
}
