/*
 * Lists the app's screens with the string keys Gson uses to serialize them, and maps each screen
 * to what the UI needs for it. The companion's lookups are plain when expressions: a
 * related-screen list, a fragment, an icon resource and a title resource. Each lookup has a
 * catch-all default for screens it does not name. fromKey turns a string key back into a Screen,
 * ignoring case and falling back to STREAM, and fromLegacyKey reinterprets one old key before
 * delegating to it. A new screen gets the defaults in every lookup that does not name it.
 */
package com.alvira.datingapp.views.screens

import com.appspartner.flirtme.R
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.views.ChatListFragment
import com.alvira.datingapp.views.DiscoveryFragment
import com.alvira.datingapp.views.HotOrNotFragment
import com.alvira.datingapp.views.NotificationFragment
import com.alvira.datingapp.views.RelationFragment
import com.alvira.datingapp.views.RoundGridStreamFragment
import com.alvira.datingapp.views.SpannedStreamFragment
import com.alvira.datingapp.views.StreamFragment
import com.alvira.datingapp.views.DefaultStreamFragment
import com.alvira.datingapp.views.ViewCacheFragment
import com.google.gson.annotations.SerializedName

enum class Screen {
  @SerializedName("stream")
  STREAM,

  @SerializedName("stream_tiled")
  STREAM_TILED,

  @SerializedName("grid")
  STREAM_GRID_ROUND,

  @SerializedName("grid2")
  STREAM_GRID,

  @SerializedName("swipe")
  SWIPE,

  @SerializedName("chatList")
  CHATLIST,

  @SerializedName("chat")
  CHAT,

  @SerializedName("discovery")
  DISCOVERY,

  @SerializedName("discoverySurrounding")
  DISCOVERY_SURROUNDING,

  @SerializedName("discoverySurroundingOnline")
  DISCOVERY_SURROUNDING_ONLINE,

  @SerializedName("discoveryCity")
  DISCOVERY_CITY,

  @SerializedName("discoveryCityOnline")
  DISCOVERY_CITY_ONLINE,

  @SerializedName("matchMe")
  LIKES,

  @SerializedName("visitor")
  VISITORS,

  @SerializedName("favorites")
  FAVORITES,

  @SerializedName("notifications")
  NOTIFICATIONS,

  @SerializedName("profileEdit")
  MY_PROFILE_EDIT,

  @SerializedName("profile")
  MY_PROFILE,

  @SerializedName("foreignProfile")
  FOREIGN_PROFILE,

  @SerializedName("coins")
  COINS,

  /**
   * Serialized under the key fromKey reads for it, so each of these screens round-trips.
   */
  @SerializedName("icebreaker")
  ICEBREAKER,

  @SerializedName("ghost")
  GHOST;

  companion object {
    /**
     * Returns the screens grouped with target in the order written, or an empty list for any
     * screen not named. CHATLIST shares SWIPE's list. A list may or may not contain target itself:
     * LIKES gives [VISITORS, LIKES], while VISITORS gives [NOTIFICATIONS, LIKES].
     */
    fun getRelatedScreens(target: Screen) : List<Screen> {
      return when(target){
        STREAM ->  listOf(STREAM, STREAM_TILED, DISCOVERY)
        STREAM_TILED ->  listOf(STREAM_TILED, STREAM_GRID, SWIPE, DISCOVERY)
        STREAM_GRID_ROUND ->  listOf(STREAM, STREAM_GRID, SWIPE, DISCOVERY)
        SWIPE, CHATLIST ->  listOf(STREAM, STREAM_TILED, SWIPE, DISCOVERY)
        DISCOVERY ->  listOf(STREAM, STREAM_TILED, STREAM_GRID, SWIPE)
        LIKES ->  listOf(VISITORS,LIKES)
        VISITORS ->  listOf(NOTIFICATIONS,LIKES)
        FAVORITES ->  listOf(NOTIFICATIONS,VISITORS)
        else -> emptyList()
      }
    }

    /**
     * The three relation screens share RelationFragment and differ only by the ActivityType passed
     * to its factory. Every unnamed screen, STREAM_GRID included, gets a plain StreamFragment.
     */
    fun createFragment(target: Screen) : ViewCacheFragment{
      return when(target) {
        STREAM_TILED -> DefaultStreamFragment()
        STREAM_GRID_ROUND -> RoundGridStreamFragment()
        STREAM -> SpannedStreamFragment()
        SWIPE -> HotOrNotFragment()
        CHATLIST -> ChatListFragment()
        DISCOVERY -> DiscoveryFragment()
        LIKES -> RelationFragment.factory.build(ActivityType.GET_LIKE)
        VISITORS -> RelationFragment.factory.build(ActivityType.GET_VISIT)
        FAVORITES -> RelationFragment.factory.build(ActivityType.FAVORITE)
        NOTIFICATIONS -> NotificationFragment()
        else -> StreamFragment()
      }
    }

    /**
     * DISCOVERY is the only icon taken from mipmap rather than drawable. Any screen not listed,
     * the stream layouts among them, shows the magnify icon.
     */
    fun getIconRes(target: Screen) : Int {
      return when(target) {
        SWIPE -> R.drawable.swipe
        CHATLIST -> R.drawable.chat
        DISCOVERY -> R.mipmap.tab_discover
        LIKES -> R.drawable.heart
        VISITORS -> R.drawable.eye
        FAVORITES -> R.drawable.star
        NOTIFICATIONS -> R.drawable.notification
        GHOST -> R.drawable.ghost
        ICEBREAKER -> R.drawable.icebreaker
        else -> R.drawable.magnify
      }
    }

    /**
     * SWIPE and all four stream layouts share one title, and screens without their own entry fall
     * back to the app name.
     */
    fun getTitleRes(target: Screen) : Int {
      return when(target) {
        SWIPE,
        STREAM,
        STREAM_GRID_ROUND,
          STREAM_GRID,
        STREAM_TILED -> R.string.stream
        CHATLIST -> R.string.chatlist
        DISCOVERY -> R.string.discovery
        LIKES -> R.string.likes
        VISITORS -> R.string.visitors
        FAVORITES -> R.string.favorites
        GHOST -> R.string.ghost_title
        ICEBREAKER -> R.string.icebreaker_title
        else -> R.string.app_name
      }
    }

    /**
     * Matches ignoring case and never throws. Several aliases collapse onto one screen: "profile"
     * and "myprofile" both give MY_PROFILE, and "visitor", "visitors" and "profileVisitView" all
     * give VISITORS. Null, an unknown key and "stream" itself, which has no branch of its own, all
     * reach STREAM.
     */
    fun fromKey(key: String?) : Screen {
      return when {
        key == null -> STREAM
        key.equals("stream_tiled", true) -> STREAM_TILED
        key.equals("grid", true) -> STREAM_GRID_ROUND
        key.equals("grid2", true) -> STREAM_GRID
        key.equals("swipe", true) -> SWIPE
        key.equals("chat", true) -> CHAT
        key.equals("chatList", true) -> CHATLIST
        key.equals("myprofile", true) -> MY_PROFILE
        key.equals("profile", true) -> MY_PROFILE
        key.equals("profileEdit", true) -> MY_PROFILE_EDIT
        key.equals("foreignProfile", true) -> FOREIGN_PROFILE
        key.equals("profileVisitView", true) -> VISITORS
        key.equals("visitors", true) -> VISITORS
        key.equals("visitor", true) -> VISITORS
        key.equals("likes", true) -> LIKES
        key.equals("matchMe", true) -> LIKES
        key.equals("favorites", true) -> FAVORITES
        key.equals("match", true) -> LIKES
        key.equals("notifications", true) -> NOTIFICATIONS
        key.equals("coins", true) -> COINS
        key.equals("discovery", true) -> DISCOVERY
        key.equals("discoverySurrounding", true) -> DISCOVERY_SURROUNDING
        key.equals("discoverySurroundingOnline", true) -> DISCOVERY_SURROUNDING_ONLINE
        key.equals("discoveryCity", true) -> DISCOVERY_CITY
        key.equals("discoveryCityOnline", true) -> DISCOVERY_CITY_ONLINE
        key.equals("ghost", true) -> GHOST
        key.equals("icebreaker", true) -> ICEBREAKER
        else -> STREAM
      }
    }

    /**
     * Differs from fromKey only for "profile", which here yields FOREIGN_PROFILE instead of
     * MY_PROFILE. Every other key resolves exactly as in fromKey.
     */
    fun fromLegacyKey(key: String?): Screen {

      // Kotlin's nullable-receiver equals returns false for a null key, so null passes through
      // unchanged and fromKey maps it to STREAM.
      val refactored = if (key.equals("profile",true)) "foreignProfile" else key

      return fromKey(refactored)
    }
  }
}
