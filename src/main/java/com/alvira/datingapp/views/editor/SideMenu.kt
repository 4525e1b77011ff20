/*
 * Runs the app's navigation drawer: a RecyclerView of screen targets plus a header with the user's
 * image, name, age and coin count. The adapter reports taps back to this class, which closes the
 * drawer and forwards the Screen to the outer listener. Header clicks take the same path with
 * fixed screens. Header data and its clicks are set only once the user has loaded.
 */
package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.views.adapters.SideMenuAdapter
import com.alvira.datingapp.views.screens.Screen
import com.alvira.datingapp.widgets.NetworkImage
import com.google.android.material.floatingactionbutton.FloatingActionButton

class SideMenu(context: Context, drawerLayout: DrawerLayout, targets: ArrayList<Screen>,
               listener: OnMenuTargetListener, settings: AppFeatures) : OnMenuTargetListener {
	private val context: Context
	fun getDrawerLayout(): DrawerLayout {
		return drawerLayout
	}

	private val drawerLayout: DrawerLayout
	private val targets: ArrayList<Screen>
	private val listener: OnMenuTargetListener
	private val adapter: SideMenuAdapter
	/**
	 * Only moves the adapter's highlight; it neither closes the drawer nor notifies the listener.
	 */
	fun selectTarget(target: Screen) {
		adapter.setSelectedTarget(target)
	}

	fun toggleDrawer() {
		// Opens the drawer with gravity 3 when it is closed, otherwise closes it.
		if (!drawerLayout.isDrawerOpen(3)) drawerLayout.openDrawer(3) else drawerLayout.closeDrawer(3)
	}

	override fun onTargetSelected(target: Screen) {
		closeAndSelect(target)
	}

	/**
	 * The drawer starts closing before the listener switches screens.
	 */
	private fun closeAndSelect(target: Screen) {
		drawerLayout.closeDrawer(3)
		listener.onTargetSelected(target)
	}

	fun updateUser(user: User) {
		var networkImage = drawerLayout.findViewById<NetworkImage>(
			ResourceIds.incl_side_menu_image
		)
		networkImage.setImageByUser(user)
		val coinsCountView = drawerLayout.findViewById<TextView>(
			ResourceIds.incl_side_menu_coinsCount
		)
		coinsCountView.text = user.coinsCount.toString()
		val age: Int = DateHelpers.getAgeFromBirthDate(user.birthday)
		val ageView: TextView = drawerLayout.findViewById(ResourceIds.incl_side_menu_name)
		// Age is appended only when it is positive: age 27 gives the name followed by ", 27",
		// while 0 or less shows the name alone.
		ageView.text = user.name + if (age > 0) ", $age" else ""
	}

	init {
		this.context = context
		this.drawerLayout = drawerLayout
		this.targets = targets
		this.listener = listener
		// The adapter gets this object as its listener, so list taps go through onTargetSelected
		// and closeAndSelect.
		adapter = SideMenuAdapter(context, targets, this, settings.isDark)
		// Without the new-coins setting, the coin icon is replaced by the coin mipmap.
		if (!settings.isNewCoins) {
			val imageView = drawerLayout.findViewById<ImageView>(
				ResourceIds.incl_side_menu_coinsIcon
			)
			imageView.setImageResource(R.mipmap.coin)
		}
		// Header entries become clickable once the user is loaded
		UserRepository(context).loadUser(object : ResultCallback<User>() {
			override fun onFirstResult(data: User) {
				updateUser(data)
				// Both the coins row and its label lead to the coins screen.
				var view: View = drawerLayout.findViewById<LinearLayout>(
					ResourceIds.incl_side_menu_coinsLayout
				)
				view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View?) {
						closeAndSelect(Screen.COINS)
					}
				})
				val infoView = drawerLayout.findViewById<TextView>(
					ResourceIds.incl_side_menu_coinsLabel
				)
				infoView.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View?) {
						closeAndSelect(Screen.COINS)
					}
				})
				// The header leads to the profile, and the edit button leads to the profile
				// editor.
				view = drawerLayout.findViewById(
					ResourceIds.incl_side_menu_header
				)
				view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View?) {
						closeAndSelect(Screen.MY_PROFILE)
					}
				})
				val fabView = drawerLayout.findViewById<FloatingActionButton>(
					ResourceIds.incl_side_menu_editButton
				)
				fabView.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View?) {
						closeAndSelect(Screen.MY_PROFILE_EDIT)
					}
				})
			}
		})
		val listView = drawerLayout.findViewById<RecyclerView>(
			ResourceIds.incl_side_menu_listView
		)
		// The RecyclerView needs a layout manager to lay out the target list; LinearLayoutManager
		// stacks the entries vertically.
		listView.setLayoutManager(LinearLayoutManager(context))
		listView.setAdapter(adapter)
	}
}
