/*
 * Stores Notification rows in the local database from two sources and reads them back.
 * getNotifications posts the stored rows. When there are none and getMore is true, fetchVisits
 * runs a VisitFetcher: it loads the first page of visits through UserListRepository.loadRelations,
 * turns each MatchState into a row with buildNotification, does the same for likes, and then calls
 * getNotifications again with getMore false. showNotification builds a row from a push payload,
 * lets an attached User and the push type override its fields, stores the row and reports it to
 * the count manager.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.appspartner.flirtme.R
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.model.Notification
import com.alvira.datingapp.model.User
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.storage.db.AppDatabase
import com.alvira.datingapp.views.screens.Screen
import java.util.Locale

/**
 * Turns relation lists and push payloads into stored Notification entries and reads them back.
 */
class NotificationSync(context: Context) : BaseRepository(context) {

    /**
     * Turns one visit or like relation into a row that opens the other user's profile, with params
     * carrying that user's id for the screen. Every state other than GET_VISIT gets the likes_you
     * text.
     */
    private fun buildNotification(state: MatchState) {
        val notification = Notification().apply {
            timestamp = state.timestamp
            // A user without images gets an empty image URL instead of an index failure on
            // images[0].
            imageUrl = if (state.user.images.isNotEmpty()) state.user.images[0] else ""
            title = state.user.name
            text = context.getString(if (state.state == ActivityType.GET_VISIT) R.string.visited_you else R.string.likes_you)
            type = Screen.FOREIGN_PROFILE
            params = state.user.userId
        }
        AppDatabase.getDatabase(context).getNotificationDao().insert(notification)
    }

    /**
     * getMore false is the stop condition. The VisitFetcher chain calls back with it, so a
     * database that is still empty after the fetch ends with an empty list and no second fetch.
     */
    fun getNotifications(callback: ResultCallback<List<Notification>>, getMore: Boolean = true) {
        runInBackground {
            val result = AppDatabase.getDatabase(context).getNotificationDao().get()
            if (result.isNotEmpty()) {
                callback.postResult(result)
            } else {
                if (getMore) {
                    fetchVisits(callback)
                } else {
                    callback.postResult(listOf())
                }
            }
        }
    }

    /**
     * The payload keys image, title, text, body and target fill the row first. type changes the
     * text and target screen only when a user is given.
     */
    fun showNotification(type: String, params: Map<String, String>, user: User? = null) {
        runInBackground {
            val notification = Notification().apply {
                timestamp = System.currentTimeMillis()
                imageUrl = params["image"] ?: ""
                // A title equal to the app name is not shown
                title = if (params.containsKey("title") && params["title"]?.lowercase(Locale.getDefault()) != context.getString(R.string.app_name).lowercase(Locale.getDefault())) params["title"] else ""
                // A non-empty text value wins. Otherwise body is used, and an empty string when
                // neither is present.
                text = if (params.containsKey("text") && !params["text"].isNullOrEmpty()) params["text"]!! else params["body"] ?: ""
                this.type = Screen.fromLegacyKey(params["target"])
                // User data replaces the payload's title and params. The user's first image
                // replaces the payload image only when the user has images.
                if (user != null) {
                    this.params = user.userId
                    this.title = user.name
                    if (user.images.isNotEmpty()) {
                        this.imageUrl = user.images[0]
                    }
                }
            }
            // This runs after the apply block, so these texts and screens override what the
            // payload supplied. Example: type match with a user gives match_text and the CHAT
            // screen. An unknown type, or any type without a user, keeps the payload text and the
            // target screen.
            when (type) {
                "profileVisitors" -> {
                    if (user != null) {
                        notification.text = context.getString(R.string.visited_you)
                        notification.type = Screen.FOREIGN_PROFILE
                    }
                }

                "matchMe" -> {
                    if (user != null) {
                        notification.text = context.getString(R.string.likes_you)
                        notification.type = Screen.FOREIGN_PROFILE
                    }
                }

                "match" -> {
                    if (user != null) {
                        notification.text = context.getString(R.string.match_text)
                        notification.type = Screen.CHAT
                    }
                }
            }
            AppDatabase.getDatabase(context).getNotificationDao().insert(notification)
            // The row is counted only after it has been inserted.
            AppState.get(context).countManager.onNotificationReceived(context, notification)
        }
    }

    private fun fetchVisits(callback: ResultCallback<List<Notification>>) {
        // Runs the fetch chain as a separate background task, started from inside
        // getNotifications' own background block.
        runInBackground(VisitFetcher(callback))
    }

    // Loads visits and then likes, stores them as notifications and reads them back from the database
    private inner class VisitFetcher(private val callback: ResultCallback<List<Notification>>) : Runnable {

        override fun run() {
            // Starts with the first page of visits, at most 10 entries. Timestamp 0 makes
            // loadRelations read its cache from the beginning.
            val userListRepository = UserListRepository(context)
            userListRepository.loadRelations(ActivityType.GET_VISIT, 0, 10, VisitsCallback(userListRepository))
        }

        /**
         * Keeps the repository so the likes request can reuse it once the visits arrive. Errors
         * from either stage go to the original callback, so the caller sees a failure of visits
         * and a failure of likes in the same way.
         */
        inner class VisitsCallback(private val userListRepository: UserListRepository) : ResultCallback<PagedList<MatchState>>(true) {
            override fun onFirstResult(result: PagedList<MatchState>) {
                result.items.forEach {
                    buildNotification(it)
                }
                // Likes are requested only after every visit row has been inserted, so the two
                // stages run one after the other.
                userListRepository.loadRelations(ActivityType.GET_LIKE, 0, 10, LikesCallback())
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                callback.postErrorCodes(errorCodes)
            }

            override fun onError(ex: Exception) {
                callback.postException(ex)
            }

            inner class LikesCallback : ResultCallback<PagedList<MatchState>>(true) {
                override fun onFirstResult(result: PagedList<MatchState>) {
                    result.items.forEach {
                        buildNotification(it)
                    }
                    // Reads the stored rows back instead of posting the built ones, so the caller
                    // gets visits and likes together in the order the DAO's get returns. getMore
                    // false keeps an empty result from starting the chain again.
                    getNotifications(callback, getMore = false)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    callback.postErrorCodes(errorCodes)
                }

                override fun onError(ex: Exception) {
                    callback.postException(ex)
                }
            }
        }
    }
}
