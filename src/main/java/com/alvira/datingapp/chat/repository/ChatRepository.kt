/*
 * Keeps the local chat table in step with the server and tells EventBus listeners about chat
 * changes. Loads run through runInBackground and report through a ResultCallback. Paging first
 * serves rows from the chat DAO, then asks the server for the shortfall until AppState records the
 * chat list as complete. Every write goes through saveChat, which takes the lookup key from the
 * embedded user and keeps an already active chat active; createChat builds on it and posts events.
 * hasAllMessages, saveChat, markAllMessagesLoaded and clearUnreadCount run on the caller's thread,
 * so callers such as MessageRepository invoke them from their own background tasks.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import android.text.TextUtils
import com.alvira.datingapp.badge.event.ChatUpdatedEvent
import com.alvira.datingapp.badge.event.ChatDeletedEvent
import com.alvira.datingapp.badge.event.ChatAddedEvent
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.SaveResult
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.network.request.ApiRequests
import com.alvira.datingapp.network.request.DeleteChatRequest
import com.alvira.datingapp.storage.db.AppDatabase
import org.greenrobot.eventbus.EventBus

class ChatRepository(context: Context) : BaseRepository(context) {

    fun loadAllChats(callback: ResultCallback<List<Chat>>) {
        runInBackground(Runnable {
            val dao = AppDatabase.getDatabase(context).getChatDao()
            callback.postResult(dao.listAll())
        })
    }

    /**
     * A nextTimestamp of 0 or less reads the first page with dao.get, and a positive one reads
     * rows since that time. The callback can fire twice, once for local rows and once for server
     * rows. Example: pageSize 20 with 12 local rows and an incomplete list posts 12 as incomplete,
     * then asks the server for 8. If 5 come back, 5 < 8, so chatListComplete is saved and a second
     * page of 5 is posted as complete.
     */
    fun loadChatsPage(nextTimestamp: Long, pageSize: Int, callback: ResultCallback<PagedList<Chat>>) {
        runInBackground(Runnable {
            val dao = AppDatabase.getDatabase(context).getChatDao()
            var timestamp = nextTimestamp
            val result: List<Chat> = if (timestamp > 0) {
                dao.listSince(timestamp, pageSize)
            } else {
                dao.get(pageSize)
            }
            val appState = AppState[context]
            if (result.isNotEmpty()) {
                // A local page counts as final only when the whole list is already known to be
                // complete and the slice came back short of pageSize.
                callback.postResult(PagedList(result, appState.chatListComplete && result.size < pageSize))
                // The server request then continues from the last local row's lastMessageTime
                // instead of the caller's cursor.
                timestamp = result.last().lastMessageTime
            }
            // Fetch the rest of the page from the server while the local list is incomplete
            if (result.size < pageSize && !appState.chatListComplete) {
                val loadCount = pageSize - result.size
                ApiRequests.loadChats(context, timestamp, loadCount).send(object : ApiCallback<List<Chat>> {
                    override fun onSuccess(result: List<Chat>) {
                        val complete = result.size < loadCount
                        if (complete) {
                            appState.chatListComplete = true
                            appState.save()
                        }
                        for (chat in result) {
                            saveChat(chat)
                        }
                        callback.postResult(PagedList(result, complete))
                    }

                    override fun onError(e: Exception?) {
                        callback.postException(e)
                    }

                    override fun onErrorCodes(errorCodes: List<Int>) {
                        callback.postErrorCodes(errorCodes)
                    }
                })
            }


        })
    }

    /**
     * An empty id, or an id with no local chat, does nothing. The row is deleted and
     * ChatDeletedEvent is posted before the server delete request. The user's messages and any
     * users no longer referenced are cleared after that.
     */
    fun deleteChat(userId: String) {
        if (!TextUtils.isEmpty(userId)) {
            runInBackground(Runnable {
                val dao = AppDatabase.getDatabase(context).getChatDao()
                val chat = dao.findByKey(userId)
                if (chat != null) {
                    dao.delete(chat)
                    EventBus.getDefault().post(ChatDeletedEvent(chat))
                    DeleteChatRequest(context, userId).send()
                    MessageRepository(context).deleteMessagesForUser(userId)
                    RelationRepository(context).deleteUnreferencedUsers()
                }
            })
        }
    }

    /**
     * This looks the chat up with findByRef, unlike the findByKey lookups elsewhere in this class.
     * A missing chat is reported as postException(null).
     */
    fun loadChat(userId: String, callback: ResultCallback<Chat>) {
        runInBackground(Runnable {
            val chat = AppDatabase.getDatabase(context).getChatDao().findByRef(userId)
            if (chat != null) {
                callback.postResult(chat)
            } else {
                callback.postException(null)
            }
        })
    }

    fun hasAllMessages(userId: String): Boolean {
        val chat = AppDatabase.getDatabase(context).getChatDao().findByKey(userId)
        return chat != null && chat.allMessagesLoaded
    }


    /**
     * The chat is saved with replace set and is always marked active. updateFromMessage receives
     * the message even when it is null. INSERTED posts ChatAddedEvent, any other non-FAILED result
     * posts ChatUpdatedEvent, and FAILED posts nothing.
     */
    fun createChat(foreignUserId: String, message: ChatMessage? = null, user: User? = null) {
        if (!TextUtils.isEmpty(foreignUserId)) {
            val chat = Chat()
            chat.foreignUserId = foreignUserId
            if (user != null) {
                chat.user = user
            }
            chat.updateFromMessage(message)
            chat.isActive = true
            val saved = saveChat(chat, true)
            if (saved != SaveResult.FAILED) {
                EventBus.getDefault().post(if (saved == SaveResult.INSERTED) ChatAddedEvent(chat) else ChatUpdatedEvent(chat))
            }
        }
    }

    /**
     * The user's id, when present, overrides foreignUserId, which is the lookup key; without either
     * the chat is not saved.
     */
    fun saveChat(chat: Chat, replace: Boolean = false): SaveResult {
        if (!TextUtils.isEmpty(chat.user.userId)) {
            RelationRepository(context).updateUser(chat.user)
            chat.foreignUserId = chat.user.userId
        }
        if (!TextUtils.isEmpty(chat.foreignUserId)) {
            val dao = AppDatabase.getDatabase(context).getChatDao()
            val existing = dao.findByKey(chat.foreignUserId)
            // This step can only switch isActive on, never off, so an active stored chat is never
            // deactivated by a later save.
            if (existing != null && existing.isActive) {
                chat.isActive = true
            }
            return dao.save(chat, replace)
        }
        return SaveResult.FAILED
    }

    fun markAllMessagesLoaded(userId: String) {
        val dao = AppDatabase.getDatabase(context).getChatDao()
        val chat = dao.findByKey(userId)
        if (chat != null && !chat.allMessagesLoaded) {
            chat.allMessagesLoaded = true
            dao.update(chat)
        }
    }

    /**
     * Returns the count that was cleared and marks that user's messages read. It returns 0 and
     * writes nothing when there is no chat or no unread messages.
     */
    fun clearUnreadCount(userId: String): Int {
        val dao = AppDatabase.getDatabase(context).getChatDao()
        val chat = dao.findByKey(userId)
        if (chat != null && chat.newMessageCount > 0) {
            val unreadCount = chat.newMessageCount
            chat.newMessageCount = 0
            dao.update(chat)
            AppDatabase.getDatabase(context).getChatMessageDao().markRead(userId)
            return unreadCount
        }
        return 0
    }

}
