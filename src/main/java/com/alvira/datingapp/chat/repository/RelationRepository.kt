/*
 * Keeps the local relation rows (likes, visits, blocks, favorites) and their users in step with
 * the server. saveRelation writes a relation on a background job, and for most states it then
 * calls sendPendingLikes. That method uploads every pending row in one request and deletes the
 * uploaded rows once the server accepts them. Favorites take their own path through FavoriteTask,
 * and after any deletion deleteUnreferencedUsers prunes user rows that are no longer used.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.SetRelationshipRequest
import com.alvira.datingapp.network.request.GetForeignProfileRequest
import com.alvira.datingapp.network.request.LikesUploadRequest
import com.alvira.datingapp.storage.db.AppDatabase

class RelationRepository(context: Context) : BaseRepository(context) {
    // Sends the favorite to the server and stores it locally once accepted
    private class FavoriteTask(
        private val repository: RelationRepository,
        private val userId: String,
        private val state: ActivityType
    ) :
        Runnable {
        override fun run() {
            SetRelationshipRequest(repository.context, listOf(userId)).execute(
                FavoriteCallback(this)
            )
        }

        private class FavoriteCallback(private val task: FavoriteTask) : ApiCallback<Boolean> {
            /**
             * On success the row with this user id and state is deleted, and then orphaned users
             * are pruned. The Boolean from the server is not checked here.
             */
            override fun onSuccess(data: Boolean) {
                AppDatabase.getDatabase(task.repository.context)
                    .getRelationItemDao().deleteByKeyAndState(task.userId, task.state)
                task.repository.deleteUnreferencedUsers()
            }

            /**
             * Errors are dropped, so the relation row stays in the database and nothing is retried
             * from this task.
             */
            override fun onError(e: Exception) {
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
            }
        }
    }

    /**
     * Only the FAVORITE state starts a request; calls with any other state do nothing.
     */
    fun updateFavorite(userId: String, state: ActivityType) {
        if (state == ActivityType.FAVORITE) {
            runInBackground(FavoriteTask(this, userId, state))
        }
    }

    /**
     * This is run as its own background job, so it may finish after the caller has moved on.
     */
    fun deleteUnreferencedUsers() {
        runInBackground(Runnable {
            AppDatabase.getDatabase(context).getUserDao()
                .deleteUnreferenced()
        })
    }

    /**
     * The fetched user is inserted locally before the callback gets it; on failure nothing is
     * written.
     */
    fun loadUser(userId: String, callback: ResultCallback<User>) {
        GetForeignProfileRequest(context, userId).execute(
            object : ApiCallback<User> {
                override fun onError(e: Exception) {
                    callback.postException(e)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    callback.postErrorCodes(errorCodes)
                }

                override fun onSuccess(data: User) {
                    AppDatabase.getDatabase(context).getUserDao()
                        .insert(data)
                    callback.postResult(data)
                }
            }
        )
    }

    /**
     * The timestamp is the local clock at creation time. The returned object is the same one
     * handed to the background save, so later changes to it can reach that save.
     */
    fun createRelation(state: ActivityType, user: User): MatchState {
        val relation = MatchState()
        relation.user = user
        relation.foreignUserId = user.userId
        relation.timestamp = System.currentTimeMillis()
        relation.state = state
        saveRelation(relation)
        return relation
    }

    /**
     * This mutates the passed relation in the FAVORITE case, so afterwards the caller's object
     * holds state SEND_FAVORITE.
     */
    fun saveRelation(relation: MatchState) {
        runInBackground(Runnable {
            val relationItemDao = AppDatabase.getDatabase(context).getRelationItemDao()
            updateUser(relation.user)
            // A block first removes the chat and every relation row for that user, so the BLOCK
            // row saved next is the only one left.
            if (relation.state == ActivityType.BLOCK) {
                ChatRepository(context).deleteChat(relation.foreignUserId)
                relationItemDao.deleteByKey(relation.foreignUserId)
            }
            relationItemDao.save(relation)
            // These five states trigger an upload straight away; other states, such as GET_LIKE or
            // GET_VISIT from a sync, are only stored.
            if (relation.state == ActivityType.LIKE || relation.state == ActivityType.DISLIKE || relation.state == ActivityType.VISIT || relation.state == ActivityType.BLOCK || relation.state == ActivityType.SEND_FAVORITE) {
                sendPendingLikes()
            } else if (relation.state == ActivityType.FAVORITE) {
                // store the favorite again as a pending SEND_FAVORITE relation
                relation.localId = 0L
                relation.state = ActivityType.SEND_FAVORITE
                saveRelation(relation)
            }
        })
    }

    fun updateUser(user: User) {
        AppDatabase.getDatabase(context).getUserDao().upsert(user)
    }

    /**
     * An empty pending list sends no request and reports true straight away.
     */
    fun sendPendingLikes(callback: ResultCallback<Boolean>? = null) {
        runInBackground(Runnable {
            val relationItemDao = AppDatabase.getDatabase(context).getRelationItemDao()
            val list = relationItemDao.listPending()
            if (!list.isEmpty()) {
                LikesUploadRequest(
                    context,
                    list
                ).execute(
                    object : ApiCallback<Boolean> {
                        // A LIKE analytics event is recorded for each uploaded like before the
                        // result is checked, so a false result still counts them.
                        override fun onSuccess(result: Boolean) {
                            for (r in list) {
                                if (r.state == ActivityType.LIKE) {
                                    Analytics.trackEvent(
                                        context, AnalyticsEvent.LIKE, AnalyticsParam(
                                            "foreignUserId",
                                            r.foreignUserId
                                        )
                                    )
                                }
                            }
                            if (result) {
                                // Only the uploaded rows are removed; rows saved after the list
                                // was read stay for the next upload.
                                for (r in list) relationItemDao.deleteByKeyAndState(r.foreignUserId, r.state)
                                deleteUnreferencedUsers()
                            }
                            // The server's Boolean is passed through as is; when it is false the
                            // rows stay pending for the next upload.
                            callback?.postResult(result)
                        }

                        override fun onError(e: Exception) {
                            callback?.postException(e)
                        }

                        override fun onErrorCodes(errorCodes: List<Int>) {
                            callback?.postErrorCodes(errorCodes)
                        }
                    }
                )
            } else
                callback?.postResult(true)
        })

    }
}
