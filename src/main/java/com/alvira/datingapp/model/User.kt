/*
 * Holds a user's account and profile data from JSON, including a nested Profile, SearchSettings
 * and a list of free-item counters that consumeFreeItem draws on.
 */
package com.alvira.datingapp.model

import android.text.TextUtils
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.Gender
import com.google.gson.annotations.SerializedName

class User {

    @SerializedName("isOnline")
    var online = false

    @SerializedName("isSupport")
    var support = false

    @SerializedName("coinsCount")
    var coinsCount = 0

    /**
     * registration and hasPassword are vals, so only deserialization changes them.
     */
    @SerializedName("isregistration")
    val registration = false

    @SerializedName("icebreaker")
    var icebreaker: Long = 0

    @SerializedName("ghost")
    var ghost: Long = 0

    @SerializedName("timestamp")
    var timestamp: Long = 0

    @SerializedName("userId")
    var userId = ""

    @SerializedName("name")
    var name = ""

    @SerializedName("gender")
    var gender = Gender.MALE

    @SerializedName("birthday")
    var birthday: String? = "1993-05-14"

    @SerializedName("country")
    var country: String? = ""

    @SerializedName("city")
    var city = ""

    @SerializedName("distance")
    var distance = ""

    @SerializedName("images")
    var images = ArrayList<String>()

    @SerializedName("profile")
    var profile = Profile()

    @SerializedName("state")
    var state = ActivityType.NONE

    @SerializedName("state_favorited")
    var stateFavorited = ActivityType.NONE

    @SerializedName("filter")
    var filter = SearchSettings()

    @SerializedName("email")
    var email = ""

    @SerializedName("freeItems")
    var freeItems = ArrayList<Counter>()

    @SerializedName("hasPassword")
    val hasPassword = true
    /**
     * avatar and pushToken have no serialized name and start empty.
     */
    var avatar = ""
    var pushToken = ""
    /**
     * True only when both email and userId are non-empty.
     */
    val isAccountReady: Boolean
        get() = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(userId)


    /**
     * Spends one free unit of shopItem, and only when shopItem.freeItems is above 0. It finds the
     * first counter with the same id and decrements it if positive: count 2 becomes 1 and returns
     * true, while count 0 or no match returns false.
     */
    fun consumeFreeItem(shopItem: ShopItem): Boolean {
        var hasItem = false
        if (shopItem.freeItems > 0) {
            for (c in freeItems) {
                if (c.id == shopItem.id) {
                    hasItem = c.count > 0
                    if (hasItem) c.count = c.count - 1
                    break
                }
            }
        }

        return hasItem
    }

}
