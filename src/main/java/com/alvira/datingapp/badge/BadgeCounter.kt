/*
 * Holds the app's badge counters and the "watched" markers that still have to be reported to the
 * server, with field names fixed for Gson through the annotations. Each public action starts its
 * own thread. The reset and mark methods lower a counter and set a watched flag or add a chat id,
 * then call clearWatchedItems, which sends one WatchedUpdateRequest per pending marker; only a
 * successful reply clears that marker. Every action ends with reloadCounts, which on yet another
 * thread saves AppState and posts CountersReloadedEvent. Changes to chatsWatched and to
 * notificationCount are done inside blocks locked on this instance.
 */
package com.alvira.datingapp.badge

import android.content.Context
import com.alvira.datingapp.badge.event.CountersReloadedEvent
import com.alvira.datingapp.badge.event.NotificationEvent
import com.alvira.datingapp.model.Notification
import com.alvira.datingapp.chat.repository.ChatRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.WatchedUpdateRequest
import com.google.gson.annotations.SerializedName
import org.greenrobot.eventbus.EventBus
import kotlin.math.max

class BadgeCounter {
    @SerializedName("messageCount")
    var messageCount = 0
    @SerializedName("visitCount")
    var visitCount = 0
    @SerializedName("likesCount")
    var likesCount = 0
    @SerializedName("notificationCount")
    var notificationCount = 0
    @SerializedName("visitsWatched")
    var visitsWatched = false
    @SerializedName("likesWatched")
    var likesWatched = false
    @SerializedName("chatsWatched")
    var chatsWatched =
        arrayListOf<String>()
        private set

    // Reports the list as seen and clears the local flag once the server accepts it
    private fun markWatched(
        context: Context,
        tab: ListTab,
        item: String? = null
    ) {
        WatchedUpdateRequest(context, tab, item).send(object : ApiCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                when (tab) {
                    // Inside the anonymous callback plain `this` is the callback object, so the
                    // lock names the BadgeCounter explicitly to share the monitor used by the
                    // other blocks.
                    ListTab.CHAT -> item?.let { synchronized(this@BadgeCounter) { chatsWatched.remove(it) } }
                    ListTab.LIKES -> likesWatched = false
                    else -> visitsWatched = false
                }
            }

            // Errors are ignored, so the flag or chat id stays set and is sent again on the next
            // clearWatchedItems call.
            override fun onErrorCodes(errorCodes: List<Int>) {}
            override fun onError(error: Exception) {}
        })
    }

    /**
     * Resends every marker that is still pending, not just the one the caller has just set, so
     * requests that failed earlier are retried here.
     */
    private fun clearWatchedItems(context: Context) {
        if (visitsWatched) markWatched(
            context,
            ListTab.VISITORS
        )
        if (likesWatched) markWatched(
            context,
            ListTab.LIKES
        )
        if (chatsWatched.isNotEmpty()) {
            // A copy is iterated, since callbacks and other threads change the list meanwhile.
            for (userId in synchronized(this) { chatsWatched.toList() }) {
                markWatched(
                    context,
                    ListTab.CHAT,
                    userId
                )
            }
        }
    }

    /**
     * The save call returns before CountersReloadedEvent is posted.
     */
    private class CounterReloadTask(private val context: Context) :
        Runnable {
        override fun run() {
            AppState.get(
                context
            ).save()
            EventBus.getDefault().post(
                CountersReloadedEvent()
            )
        }
    }

    /**
     * The count goes up before NotificationEvent is posted, and the reload is started last.
     */
    fun onNotificationReceived(
        context: Context,
        notification: Notification
    ) {
        Thread {
            synchronized(this) { notificationCount++ }
            EventBus.getDefault().post(
                NotificationEvent(notification)
            )
            reloadCounts(context)
        }.start()
    }

    fun reloadCounts(context: Context) {
        Thread(CounterReloadTask(context)).start()
    }

    /**
     * When clearUnreadCount returns 0 or less, nothing changes and no reload starts.
     */
    fun markChatRead(context: Context, userId: String) {
        Thread {
            val count = ChatRepository(context).clearUnreadCount(userId)
            if (count > 0) {
                // Clamped at zero: with messageCount 2 and count 5 the result is max(0, -3) = 0.
                messageCount =
                    max(
                        0,
                        messageCount - count
                    )
                synchronized(this) { chatsWatched.add(userId) }
                clearWatchedItems(context)
                reloadCounts(context)
            }
        }.start()
    }

    fun resetLikes(context: Context) {
        // This check runs on the calling thread, so a zero count starts no thread and sends no
        // request.
        if (likesCount > 0) {
            Thread {
                likesCount = 0
                likesWatched = true
                clearWatchedItems(context)
                reloadCounts(context)
            }.start()
        }
    }

    fun resetNotifications(context: Context) {
        if (notificationCount > 0) {
            Thread {
                synchronized(this) { notificationCount = 0 }
                reloadCounts(context)
            }.start()
        }
    }

    fun resetVisits(context: Context) {
        if (visitCount > 0) {
            Thread {
                visitCount = 0
                visitsWatched = true
                clearWatchedItems(context)
                reloadCounts(context)
            }.start()
        }
    }
}
