/*
 * Turns an FCM data payload into analytics, data refreshes, in-app events and system
 * notifications. handleData logs every push that has a type, then does one of three things: it
 * refreshes the profile, routes a ticker at once, or syncs chats and routes afterwards, and the
 * last only when a user is stored. routeMessage passes most types to NotificationSync, picks a
 * NotificationChannelSpec per type and loads an optional image. It then posts a match event if the
 * app is resumed, or builds a system notification if not. The spec's channel and id flow into
 * showNotification, which creates the channel on first use.
 */
package com.alvira.datingapp.notification.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.alvira.datingapp.DatingApplication
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.badge.event.UserIdEvent
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ChatSyncService
import com.alvira.datingapp.chat.repository.NotificationSync
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.ShareActions
import com.alvira.datingapp.views.editor.PushNotifications
import com.alvira.datingapp.views.screens.Screen
import com.bumptech.glide.Glide
import com.appspartner.flirtme.R
import org.greenrobot.eventbus.EventBus

class PushNotifier(val context: Context) {

    /**
     * Payload keys. KEY_UID is also the key written into the tracking params, while the two
     * tracking ids are copied out as groupTrackingId and trackingId.
     */
    companion object {
        private val KEY_UID: String = "userId"
        private val KEY_GROUP_TRACKING_ID: String = "pushGroupTrackingId"
        private val KEY_TRACKING_ID: String = "pushTrackingId"
        private val CHAT_NOTIFICATION_CHANNEL_ID = "message"
    }

    /**
     * Runs once per push and may block, since routing loads images synchronously through Glide.
     */
    fun handleData(data: Map<String, String>) {
        // A missing type becomes empty and stops processing at the check below, before anything is
        // tracked.
        val type = data["type"] ?: ""
        val pushTrackingId = if (data.containsKey("pushTrackingId")) {
            data["pushTrackingId"]!!
        } else {
            ""
        }

        val pushGroupTrackingId = if (data.containsKey("pushGroupTrackingId")) {
            data["pushGroupTrackingId"]!!
        } else {
            ""
        }

        if (TextUtils.isEmpty(type)) {
            return
        }

        // Missing tracking ids are sent to analytics as empty strings.
        Analytics.trackEvent(context, AnalyticsEvent.RECEIVE_PUSH, AnalyticsParam(key = "type", value = type), AnalyticsParam(key = "pushTrackingId", value = pushTrackingId), AnalyticsParam(key = "pushGroupTrackingId", value = pushGroupTrackingId))

        when (type) {
            "userUpdate" -> {
                // userUpdate only refreshes the profile. The callback ignores the result, and
                // nothing is shown.
                val repository = UserRepository(context)
                repository.fetchProfile(object : ResultCallback<User>() {
                    override fun onFirstResult(data: User) {}
                })
            }

            "ticker" -> {
                routeMessage(type, data)
            }

            else -> {
                // Every other type is dropped when no user is stored locally. Otherwise it is
                // routed only after syncChats reports back.
                val repository = UserRepository(context)
                val user = repository.getCurrentUser()
                if (user != null) {
                    val sync = ChatSyncService(context)
                    sync.syncChats(object : ResultCallback<Boolean>(true) {
                        override fun onFirstResult(data: Boolean) {
                            this.onSynced(data)
                        }

                        // The sync result is ignored, so routing happens whether or not the sync
                        // succeeded.
                        fun onSynced(good: Boolean) {
                            routeMessage(type, data)
                        }
                    })
                }
            }
        }
    }

    /**
     *    routeMessage shows the notification for a push message when the app is in the background,
     *    or posts a match event when it is in the foreground
     */
    private fun routeMessage(type: String, data: Map<String, String>) {
        // newChatMessage is the only type not passed to NotificationSync. A type with no spec
        // below still reaches NotificationSync but gets no system notification.
        if (!(type == "newChatMessage")) {
            recordPushEvent(type, data)
        }
        // Built from the raw data: for example, {itemId=42, pushTrackingId=t} gives {userId=42,
        // trackingId=t}. The result is reused for the chat sender check and for the tap intent.
        val additionalData = buildTrackingParams(data)

        var channelSpec: NotificationChannelSpec? = null

        // match, ticker and chat take a new id from ShareActions.newNotificationId(). matchMe
        // always uses id 2 and profileVisitors id 1, so a newer one of those replaces the one
        // already shown under that id.
        when (type) {
            "newChatMessage" -> {
                channelSpec = buildChatMessageSpec(additionalData)
            }

            "match" -> {
                channelSpec = NotificationChannelSpec("match", ShareActions.newNotificationId())
            }

            "matchMe" -> {
                channelSpec = NotificationChannelSpec("like", 2)
            }

            "profileVisitors" -> {
                channelSpec = NotificationChannelSpec("visit", 1)
            }

            "ticker" -> {
                channelSpec = NotificationChannelSpec("ticker", ShareActions.newNotificationId())
            }

            else -> {}
        }

        if (channelSpec != null) {
            val title = data["title"]
            // A non-empty text field wins. Otherwise body is used, which may also be null.
            val text = if (data.containsKey("text") && !TextUtils.isEmpty(data["text"])) {
                data["text"]
            } else {
                data["body"]
            }
            val image = data["image"]
            val target = data["target"]
            var bitmap: Bitmap? = null
            if (!TextUtils.isEmpty(image)) {
                try {
                    // get() blocks the calling thread until Glide delivers a 100x100 bitmap. On
                    // any failure the error is logged and the notification goes out without a
                    // large icon.
                    bitmap = Glide.with(context)
                        .asBitmap()
                        .load(image)
                        .submit(100, 100)
                        .get()
                } catch (e: Exception) {
                    Log.e("FirebaseMessage", "Glide error: $e")
                }
            }

            // While the app is resumed, no system notification is shown. Only a match carrying a
            // userId is announced in-app through EventBus.
            if (DatingApplication.isResumed) {
                if (type == "match" && !TextUtils.isEmpty(data["userId"])) {
                    val event = UserIdEvent(data["userId"]!!)
                    EventBus.getDefault().post(event)
                }
            } else {
                // App is in Background
                val intent: PendingIntent = PushNotifications.createPendingIntent(context, type, Screen.fromLegacyKey(target), additionalData)
                showNotification(channelSpec.channel, title, text, bitmap, intent, channelSpec.importance)
            }
        }
    }

    /**
     * userId beats itemId when both exist. Absent keys are left out, so a payload with none of
     * them yields an empty map.
     */
    private fun buildTrackingParams(data: Map<String, String>): HashMap<String, String> {
        val result = HashMap<String, String>()
        if (data.containsKey(KEY_UID)) {
            result[KEY_UID] = data.getValue(KEY_UID)
        } else if (data.containsKey("itemId")) {
            result[KEY_UID] = data.getValue("itemId")
        }
        if (data.containsKey(KEY_GROUP_TRACKING_ID)) {
            result["groupTrackingId"] = data.getValue(KEY_GROUP_TRACKING_ID)
        }
        if (data.containsKey(KEY_TRACKING_ID)) {
            result["trackingId"] = data.getValue(KEY_TRACKING_ID)
        }
        return result
    }

    /**
     * The channel is created only if it does not exist. Its name (the title of the first
     * notification on it), HIGH importance and vibration are therefore fixed at creation, and
     * later titles never rename it.
     */
    private fun ensureChannel(notificationManager: NotificationManager, channelId: String, name: String) {
        val channel = notificationManager.getNotificationChannel(channelId)
        if (channel == null) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(400, 400)
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Prefers userId and falls back to itemId. With an id, the user is loaded first and passed
     * along; without one, NotificationSync gets only the type and data.
     */
    private fun recordPushEvent(type: String, data: Map<String, String>) {
        val key =
            if (data.containsKey("userId")) "userId" else "itemId"

        val uid = if (data.containsKey(key)) {
            data[key]
        } else {
            ""
        }

        if (!TextUtils.isEmpty(uid)) {
            val relationRepository = RelationRepository(context)
            relationRepository.loadUser(uid!!, object : ResultCallback<User>() {
                override fun onFirstResult(user: User) {
                    val notificationSync = NotificationSync(context)
                    notificationSync.showNotification(type, data, user)
                }
            })
        } else {
            val notificationSync = NotificationSync(context)
            notificationSync.showNotification(type, data)
        }
    }

    /**
     * Returns null, which suppresses the notification, in three cases: the params have no userId,
     * no user is stored, or the message's userId is the stored user's own.
     */
    private fun buildChatMessageSpec(data: Map<String, String>): NotificationChannelSpec? {
        val userId = data["userId"]
        if (!TextUtils.isEmpty(userId)) {
            val userRepository = UserRepository(context)
            val user = userRepository.getCurrentUser()
            if (user != null && !TextUtils.isEmpty(userId) && user.userId != userId) {
                return NotificationChannelSpec(CHAT_NOTIFICATION_CHANNEL_ID, ShareActions.newNotificationId())
            }
        }

        return null
    }

    private fun showNotification(channelId: String, title: String?, text: String?, bitmap: Bitmap?, intent: PendingIntent, notificationId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A null or empty title falls back to the app name. The subtext below still gets the raw
        // title, which may be null.
        val finalTitle = if (TextUtils.isEmpty(title)) context.getString(R.string.app_name) else title!!
        // Notification channels exist only from API 26, so older devices skip ensureChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.ensureChannel(notificationManager, channelId, finalTitle)
        }
        val mBuilder = NotificationCompat.Builder(context, channelId)
        mBuilder.setContentTitle(finalTitle)
        mBuilder.setSmallIcon(com.appspartner.flirtme.R.mipmap.icon)
        mBuilder.setLargeIcon(bitmap)
        mBuilder.setContentText(text)
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setAutoCancel(true)
        mBuilder.color = ContextCompat.getColor(context, com.appspartner.flirtme.R.color.accent)
        mBuilder.setContentIntent(intent)
        mBuilder.setSubText(title)
        mBuilder.setVibrate(longArrayOf(400, 400))

        val notification = mBuilder.build()
        notificationManager.notify(notificationId, notification)
    }
}
