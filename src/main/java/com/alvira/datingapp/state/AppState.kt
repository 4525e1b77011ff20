/*
 * Keeps the app's session state in memory and persists it to the private SharedPreferences file
 * AppState, with objects stored as Gson JSON strings. The constructor reads every key back, so a
 * restart resumes with the last saved user, device info, badge counts, load flags and rating data.
 * Code gets the one shared instance through AppState[context] and changes fields directly. It must
 * then call save() for those changes to persist, while view settings are persisted separately by
 * saveViewSettings.
 */
package com.alvira.datingapp.state

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.alvira.datingapp.badge.BadgeCounter
import com.alvira.datingapp.badge.event.SettingsEvent
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.DeviceInfo
import com.alvira.datingapp.model.RatingPrompt
import com.alvira.datingapp.model.User
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus

class AppState(context: Context) {
    /**
     * Null when no one is signed in. save() writes an empty string for null, which init reads back
     * as null.
     */
    var user: User?
    private val prefs: SharedPreferences = context.getSharedPreferences("AppState", Context.MODE_PRIVATE)

    var ratingData: RatingPrompt = RatingPrompt()
        private set

    var client: DeviceInfo = DeviceInfo()
        private set
    /**
     * Both hashes are written by save() even when null; SharedPreferences treats a null string as
     * a removal, so init then reads null back.
     */
    var clientHash: String? = null
    var userHash: String? = null

    var countManager: BadgeCounter = BadgeCounter()
        private set

    var chatListComplete: Boolean = false
    var likesComplete: Boolean = false
    var visitorsComplete: Boolean = false
    var favoritesComplete: Boolean = false
    var lastDataUpdate: Long = 0
    var adjustEnabled: Boolean = true

    init {
        val clientData = prefs.getString("client", "")
        if (!TextUtils.isEmpty(clientData)) {
            val gson = Gson()
            // JsonParser.parse and asJsonObject throw on text that is not a JSON object, so a
            // malformed stored value makes construction fail.
            val json = JsonParser().parse(clientData)
            client = gson.fromJson(json.asJsonObject, DeviceInfo::class.java)
        }

        // Read after client, so settings saved under newViewSettings replace the viewSettings that
        // came inside the client JSON.
        val viewSettingsData = prefs.getString("newViewSettings", "")
        if (!TextUtils.isEmpty(viewSettingsData)) {
            val gson = Gson()
            val json = JsonParser().parse(viewSettingsData)
            client.viewSettings = gson.fromJson(json.asJsonObject, AppFeatures::class.java)
        }

        val userObject = prefs.getString("user", "")
        if (!TextUtils.isEmpty(userObject)) {
            val gson = Gson()
            val json = JsonParser().parse(userObject)
            user = gson.fromJson(json.asJsonObject, User::class.java)
        } else {
            user = null
        }

        clientHash = prefs.getString("clientHash", null)
        userHash = prefs.getString("userHash", null)

        val countManagerJson = prefs.getString("countManager", "")
        if (!TextUtils.isEmpty(countManagerJson)) {
            val gson = Gson()
            val json = JsonParser().parse(countManagerJson)
            countManager = gson.fromJson(json.asJsonObject, BadgeCounter::class.java)
        }

        chatListComplete = prefs.getBoolean("chatListComplete", false)
        likesComplete = prefs.getBoolean("likesComplete", false)
        visitorsComplete = prefs.getBoolean("visitorsComplete", false)
        favoritesComplete = prefs.getBoolean("favoritesComplete", false)
        lastDataUpdate = prefs.getLong("lastDataUpdate", 0)

        adjustEnabled = prefs.getBoolean("adjustEnabled", true)

        val ratingDataString = prefs.getString("ratingData", "")
        if (!TextUtils.isEmpty(ratingDataString)) {
            val gson = Gson()
            val json = JsonParser().parse(ratingDataString)
            ratingData = gson.fromJson(json.asJsonObject, RatingPrompt::class.java)
        }
    }

    /**
     * Does not write newViewSettings. Only saveViewSettings saves those, and on load they take
     * precedence over the copy inside client.
     */
    fun save() {
        val editor = prefs.edit()
        editor.putString("client", Gson().toJson(client))
        editor.putString("countManager", Gson().toJson(countManager))
        editor.putString("user", if (user != null) Gson().toJson(user) else "")
        editor.putBoolean("chatListComplete", chatListComplete)
        editor.putBoolean("likesComplete", likesComplete)
        editor.putBoolean("visitorsComplete", visitorsComplete)
        editor.putBoolean("favoritesComplete", favoritesComplete)
        editor.putBoolean("adjustEnabled", adjustEnabled)
        editor.putLong("lastDataUpdate", lastDataUpdate)
        editor.putString("ratingData", Gson().toJson(ratingData))
        editor.putString("clientHash", clientHash)
        editor.putString("userHash", userHash)
        editor.apply()
    }

    /**
     * With direct false, only the eight listed flags are copied into the existing viewSettings and
     * its other fields stay as they were; with direct true the whole object is replaced. Either
     * way the result is persisted and posted as a SettingsEvent on the default EventBus.
     */
    fun saveViewSettings(settings: AppFeatures, direct: Boolean = false) {
        if (!direct) {
            client.viewSettings.apply {
                isActiveChats = settings.isActiveChats
                isFacebook = settings.isFacebook
                isGoogle = settings.isGoogle
                isApple = settings.isApple
                isPayPal = settings.isPayPal
                isGift = settings.isGift
                isGiphy = settings.isGiphy
                tickerView = settings.tickerView
            }
        } else {
            client.viewSettings = settings
        }

        val editor = prefs.edit()
        // Stores the merged result, so on next start init restores the settings in use.
        editor.putString("newViewSettings", Gson().toJson(client.viewSettings))
        editor.apply()

        EventBus.getDefault().post(SettingsEvent(client.viewSettings))
    }

    /**
     * Returns the four flags and lastDataUpdate to their defaults, then persists the whole state.
     */
    fun resetCompletionFlags() {
        chatListComplete = false
        likesComplete = false
        visitorsComplete = false
        favoritesComplete = false
        lastDataUpdate = 0L
        save()
    }

    /**
     * Counts app starts in ratingData and persists at once; for example, appStart 4 becomes 5.
     */
    fun incrementRatingCount() {
        ratingData.appStart += 1
        save()
    }

    /**
     * Drops the signed-in user, its hash and badge counts but keeps client, clientHash and
     * ratingData.
     */
    fun clearUser() {
        user = null
        userHash = null
        countManager = BadgeCounter()
        resetCompletionFlags()
        save()
    }

    companion object {
        private var instance: AppState? = null

        /**
         * Creates the instance on the first call, using that call's context. Later contexts are
         * ignored and the same object is returned.
         */
        operator fun get(context: Context): AppState {
            if (instance == null) {
                instance = AppState(context)
            }
            return instance!!
        }
    }
}
