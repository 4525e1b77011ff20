/*
 * Holds the styling and feature switches, with defaults chosen by whether BuildConfig.APP_THEME
 * appears in fixed lists of theme numbers. Gson can override these from JSON under the
 * SerializedName names. Because Gson sets fields reflectively, even private-setter properties take
 * JSON values. Keys absent from the JSON keep their defaults, since the class has a no-argument
 * constructor. The ready methods combine a flag with a runtime check, and tabs falls back to a
 * default tab set.
 */
package com.alvira.datingapp.model

import android.content.Context
import android.text.TextUtils
import com.appspartner.flirtme.BuildConfig
import com.appspartner.flirtme.R
import com.alvira.datingapp.util.AdvertisingIdHelper
import com.alvira.datingapp.views.screens.Placement
import com.alvira.datingapp.views.screens.Screen
import com.google.gson.annotations.SerializedName

/**
 * For example, APP_THEME 15 gives style "clear", rounded "small", isDark true, register "dialog",
 * menu TOP and tickerView BOTTOM.
 */
class AppFeatures {

	// app theme/colors
	@SerializedName("style") var style: String = if (listOf(8, 2, 9).contains(BuildConfig.APP_THEME)) "colored"
		else if (listOf(14, 15, 16).contains(BuildConfig.APP_THEME)) "clear"
		else "gradient"
		private set
	@SerializedName("titleStyle") var titleStyle: String = "icon"
		private set
	/**
	 * Themes 14 and 13 get "strong", theme 15 gets "small", and all others get "middle".
	 */
	@SerializedName("rounded") var rounded: String = if (listOf(15).contains(BuildConfig.APP_THEME)) "small"
		else if (listOf(14, 13).contains(BuildConfig.APP_THEME)) "strong" else "middle"
		private set
	/**
	 * Unlike the private-setter properties, isDark, tickerView, the login and payment flags,
	 * isActiveChats, isGift and isGiphy can be changed by any caller.
	 */
	@SerializedName("dark") var isDark: Boolean = listOf(15, 10, 12).contains(BuildConfig.APP_THEME)

	// app elements/features
	@SerializedName("splash") var splash: String = if (listOf(8, 2, 9).contains(BuildConfig.APP_THEME)) "old"
		else if (listOf(16, 13).contains(BuildConfig.APP_THEME)) "images"
		else "gradient"
		private set
	@SerializedName("register") var register: String = if (listOf(8, 2, 9).contains(BuildConfig.APP_THEME)) "activity"
		else if (listOf(16, 13, 15).contains(BuildConfig.APP_THEME)) "dialog"
		else "fragment"
		private set
	@SerializedName("topUser") var isTopUser: Boolean = true
		private set
	/**
	 * Theme 14 puts the menu on the left, themes 9, 8, 13 and 2 put it at the bottom, and all
	 * others put it at the top.
	 */
	@SerializedName("menu") var menu: Placement = if (listOf(14).contains(BuildConfig.APP_THEME)) Placement.LEFT
		else if (listOf(9, 8, 13, 2).contains(BuildConfig.APP_THEME)) Placement.BOTTOM
		else Placement.TOP
		private set
	@SerializedName("tickerView") var tickerView: Placement = if (listOf(15, 16).contains(BuildConfig.APP_THEME)) Placement.BOTTOM else Placement.TOP
	@SerializedName("tickerHistory") var isTickerHistory: Boolean = true
		private set
	/**
	 * isNewProfile, isNewCoins and isActiveChats are off only for themes 9, 8 and 2.
	 */
	@SerializedName("newProfile") var isNewProfile: Boolean = !listOf(9, 8, 2).contains(BuildConfig.APP_THEME)
		private set
	@SerializedName("newCoins") var isNewCoins: Boolean = !listOf(9, 8, 2).contains(BuildConfig.APP_THEME)
		private set
	@SerializedName("filterDialog") var isFilterDialog: Boolean = !listOf(15, 14, 9, 8, 2).contains(BuildConfig.APP_THEME)
		private set
	@SerializedName("favorites") var isFavorites: Boolean = !listOf(4, 9, 8, 2).contains(BuildConfig.APP_THEME)
		private set

	// login providers
	@SerializedName("facebook") var isFacebook: Boolean = !listOf(12, 10, 6, 5, 3).contains(BuildConfig.APP_THEME)
	@SerializedName("google") var isGoogle: Boolean = !listOf(10).contains(BuildConfig.APP_THEME)
	/**
	 * A provider is ready only when its flag is set and its client id is non-empty; Google also
	 * needs AdvertisingIdHelper.isPlayServicesAvailable to return true.
	 */
	fun isFacebookReady(context: Context): Boolean = isFacebook && !TextUtils.isEmpty(context.getString(R.string.facebook_app_id))
	fun isGoogleReady(context: Context): Boolean = isGoogle && !TextUtils.isEmpty("GOOGLE_CLIENT_ID_PLACEHOLDER") && AdvertisingIdHelper.isPlayServicesAvailable(context)
	@SerializedName("paypal") var isPayPal: Boolean = false
	@SerializedName("apple") var isApple: Boolean = false
	fun isPayPalReady(): Boolean = isPayPal && !TextUtils.isEmpty("")

	// tabs
	@SerializedName("tabs") private var tabList = ArrayList<Screen>()
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this object.
	 */
	val tabs: ArrayList<Screen>
		get() {
			// An empty list, whether from defaults or from JSON, is filled with the stream, chat
			// list, likes and visitors tabs, in that order.
			if (tabList.isEmpty()) {
				tabList.add(Screen.STREAM_TILED)
				tabList.add(Screen.CHATLIST)

				tabList.add(Screen.LIKES)
				tabList.add(Screen.VISITORS)
			}
			return tabList
		}

	// chat features
	@SerializedName("activeChats") var isActiveChats: Boolean = !listOf(9, 8, 2).contains(BuildConfig.APP_THEME)
	@SerializedName("gift") var isGift: Boolean = true
	@SerializedName("giphy") var isGiphy: Boolean = !listOf(14, 9, 8, 2).contains(BuildConfig.APP_THEME)
	/**
	 * The icebreaker and ghost flags are on only for their listed themes, so theme 16 gets
	 * icebreaker but not ghost.
	 */
	@SerializedName("icebreaker") var isIcebreaker: Boolean = listOf(16, 12, 10, 6, 5, 3, 15, 14).contains(BuildConfig.APP_THEME)
		private set
	@SerializedName("ghost") var isGhost: Boolean = listOf(12, 10, 6, 5, 3, 15, 13).contains(BuildConfig.APP_THEME)
		private set

}
