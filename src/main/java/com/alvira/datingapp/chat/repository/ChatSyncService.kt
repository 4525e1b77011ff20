/*
 * Runs one sync pass: it sends the previously stored update time to ChatSyncRequest, then writes
 * the returned counters, chats, messages, likes and visitors into local storage and announces each
 * change on the default EventBus. The stored time is moved forward before the request and restored
 * on either failure path, so a failed sync does not skip data on the next pass. Chats are handled
 * first, then messages, then likes, then visitors, and the optional callback is told only after
 * all four have been processed.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.badge.event.ChatUpdatedEvent
import com.alvira.datingapp.badge.event.ChatAddedEvent
import com.alvira.datingapp.badge.event.MessageEvent
import com.alvira.datingapp.badge.event.MessageUpdatedEvent
import com.alvira.datingapp.badge.event.RelationListEvent
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.SaveResult
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.payments.methods.NotificationSummary
import com.alvira.datingapp.network.request.ChatSyncRequest
import org.greenrobot.eventbus.EventBus

class ChatSyncService(context: Context) : BaseRepository(context) {
    /**
     * The callback is optional; without one, results and errors are reflected only in AppState and
     * the posted events.
     */
    fun syncChats(callback: ResultCallback<Boolean>? = null) {
        val appState = AppState.get(context)
        // Kept in a local so both error handlers can put it back, and so the request carries the
        // old value rather than the one written two lines below.
        val lastUpdate = appState.lastDataUpdate
        // The stored timestamp is advanced before the request runs; on success it is overwritten
        // with the server timestamp, and a failed request puts the previous one back.
        appState.lastDataUpdate = System.currentTimeMillis()
        appState.save()
        ChatSyncRequest(context, lastUpdate).execute(object : ApiCallback<NotificationSummary> {
            override fun onSuccess(result: NotificationSummary) {
                // The three counters are assigned before reloadCounts so that the reload sees the
                // server's values.
                appState.countManager.visitCount = result.profileVisitors
                appState.countManager.likesCount = result.matchMeCount
                appState.countManager.messageCount = result.newMessageCount
                appState.lastDataUpdate = result.timestamp
                appState.countManager.reloadCounts(context)
                // Fresh repository instances are built for each successful response; none of them
                // is kept after this handler returns.
                val chatRepository = ChatRepository(context)
                val messageRepository = MessageRepository(context)
                val relationRepository = RelationRepository(context)

                // A chat whose save reports FAILED is skipped silently and does not stop the
                // remaining chats from being saved.
                for (chat in result.chats) {
                    val cState = chatRepository.saveChat(chat)
                    if (cState != SaveResult.FAILED) {
                        // Only saved chats are announced: a new row posts ChatAddedEvent, any other
                        // non-failed result posts ChatUpdatedEvent.
                        EventBus.getDefault().post(
                            if (cState == SaveResult.INSERTED)
                                ChatAddedEvent(chat)
                            else
                                ChatUpdatedEvent(chat)
                        )

                    }
                }

                for (message in result.messages) {
                    val mState = messageRepository.storeMessage(message)
                    if (mState != SaveResult.FAILED) {
                        // Inserted messages post MessageEvent and other non-failed results post
                        // MessageUpdatedEvent.
                        EventBus.getDefault().post(
                            if (mState == SaveResult.INSERTED)
                                MessageEvent(message)
                            else
                                MessageUpdatedEvent(message)
                        )
                    }
                }

                // Each liker becomes a GET_LIKE relation. createRelation returns as soon as its
                // save is handed to runInBackground, so the event below can arrive before the rows
                // are written.
                val likes: MutableList<MatchState> = ArrayList()
                for (i in result.likes) {
                    likes.add(relationRepository.createRelation(ActivityType.GET_LIKE, i))
                }
                // The likes are batched into one event: three likers give one RelationListEvent
                // with three items, and zero likers give no event.
                if (!likes.isEmpty()) {
                    EventBus.getDefault().post(RelationListEvent(ActivityType.GET_LIKE, likes))
                }

                // Visitors follow the same batching as likes, using the GET_VISIT type.
                val visits: MutableList<MatchState> = ArrayList()
                for (i in result.visitors) {
                    visits.add(relationRepository.createRelation(ActivityType.GET_VISIT, i))
                }
                if (!visits.isEmpty()) {
                    EventBus.getDefault().post(RelationListEvent(ActivityType.GET_VISIT, visits))
                }

                // This is reached only after every list has been walked, and it always reports
                // true, even if some chats or messages failed to save.
                callback?.postResult(true)
            }

            // Both error paths restore and save the old timestamp before telling the callback, so
            // the next sync asks from the same point again.
            override fun onError(e: Exception) {
                appState.lastDataUpdate = lastUpdate
                appState.save()
                callback?.postException(e)
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                appState.lastDataUpdate = lastUpdate
                appState.save()
                callback?.postErrorCodes(errorCodes)
            }
        }, false)
    }
}
