/*
 * Stores, loads and sends chat messages, and keeps each conversation's ChatRepository row current.
 * loadMessages serves a page from the message DAO and tops it up from the server until the chat is
 * marked as having all messages. storeMessage is the write path for fetched messages. Sending
 * happens in two steps. sendMessage prices the message against the current user's free items and
 * coins, upserts it and calls sendPendingMessages. sendPendingMessages uploads every pending row
 * in one SendMessagesRequest and applies the server's results by position. Most methods run in
 * runInBackground; storeMessage runs on the caller's thread.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import android.text.TextUtils
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.badge.event.MessageDeleteEvent
import com.alvira.datingapp.badge.event.MessageUpdatedEvent
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.filters.SaveResult
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.payments.methods.AccountSummary
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.payments.methods.SentMessageResult
import com.alvira.datingapp.network.request.LoadMessagesRequest
import com.alvira.datingapp.network.request.SendMessagesRequest
import com.alvira.datingapp.storage.db.AppDatabase
import com.alvira.datingapp.util.DeviceUtils
import org.greenrobot.eventbus.EventBus

class MessageRepository(context: Context) : BaseRepository(context) {

    fun deleteMessagesForUser(userId: String) {
        runInBackground(Runnable {
            AppDatabase.getDatabase(context).getChatMessageDao().deleteByKey(userId)
        })
    }

    /**
     * After the delete, the chat row is rebuilt through createChat from the single row listByOwner
     * returns with limit 1, or from null when no messages remain. That rebuild posts a chat added
     * or updated event.
     */
    fun deleteMessage(message: ChatMessage) {
        runInBackground(Runnable {
            val chatMessageDao = AppDatabase.getDatabase(context).getChatMessageDao()
            chatMessageDao.delete(message)
            EventBus.getDefault().post(MessageDeleteEvent(message))
            val messages = chatMessageDao.listByOwner(message.foreignUserId, 1)
            ChatRepository(context).createChat(message.foreignUserId, if (messages.isNotEmpty()) messages[0] else null)
        })
    }

    /**
     * The callback can fire twice, once for local rows and once for server rows. The DAO rows are
     * reversed before posting, and afterwards the first row's timestamp becomes the server cursor.
     * Example: pageSize 30 with 10 local rows and history not complete posts 10 as incomplete,
     * then requests 20. A reply of 20 stays incomplete, while a reply of 7 marks the chat fully
     * loaded and posts complete.
     */
    fun loadMessages(userId: String, nextTimestamp: Long, pageSize: Int, callback: ResultCallback<PagedList<ChatMessage>>) {

        runInBackground(Runnable {
            val chatMessageDao = AppDatabase.getDatabase(context).getChatMessageDao()
            var timestamp = nextTimestamp
            var messages = if (timestamp > 0) chatMessageDao.listPage(userId, pageSize, timestamp) else chatMessageDao.listByOwner(userId, pageSize)
            val hasAllMessages = ChatRepository(context).hasAllMessages(userId)
            if (!messages.isEmpty()) {
                messages = messages.reversed()
                callback.postResult(PagedList(messages, hasAllMessages && messages.size < pageSize))
                timestamp = messages.first().timestamp
            }
            // Fetch the rest of the page from the server while the local history is incomplete
            if (messages.size < pageSize && !hasAllMessages) {
                val loadCount = pageSize - messages.size
                LoadMessagesRequest(context, userId, timestamp, loadCount).send(object : ApiCallback<List<ChatMessage>> {
                    override fun onSuccess(result: List<ChatMessage>) {


                        if (context != null) {
                            // A short server page means the history is exhausted; the chat is then
                            // marked as having all messages loaded, and hasAllMessages will then
                            // return true, so later loads stay local.
                            val complete = result.size < loadCount
                            if (complete) {
                                ChatRepository(context).markAllMessagesLoaded(userId)
                            }

                            for (message in result) {
                                // The key is stamped on each message because storeMessage rejects
                                // messages without a foreignUserId, and so the rows are filed
                                // under this chat.
                                message.foreignUserId = userId
                                storeMessage(message)
                            }
                            callback.postResult(PagedList(result, complete))
                        }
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
     * Returns FAILED without writing when foreignUserId is empty. Text beginning with "<server>"
     * is blanked before the upsert.
     */
    fun storeMessage(message: ChatMessage): SaveResult {
        if (!TextUtils.isEmpty(message.foreignUserId)) {
            if (!TextUtils.isEmpty(message.message) && message.message!!.startsWith("<server>")) {
                message.message = ""
            }
            return AppDatabase.getDatabase(context).getChatMessageDao().upsert(message)
        }
        return SaveResult.FAILED
    }

    /**
     * A missing user or shop item is loaded from the database; if either is still null, the
     * callback gets an exception and nothing is stored or sent. For support users nothing is
     * charged, price stays 0 and the current user is not re-saved. Example: price 50 and 40 coins
     * with no free item sets notEnoughCoins, leaves 40 coins and records price 50. With 60 coins,
     * 10 remain.
     */
    fun sendMessage(message: ChatMessage, callback: ResultCallback<SentMessageResult>?) {
        runInBackground(Runnable {
            val database = AppDatabase.getDatabase(context)
            if (message.user == null) {
                message.user = database.getUserDao().findByKey(message.foreignUserId)
            }
            if (message.shopItem == null) {
                message.shopItem = database.getShopItemDao().findById(message.shopItemId)
            }
            if (message.user != null && message.shopItem != null) {
                message.notEnoughCoins = false
                message.price = 0
                val userRepository = UserRepository(context)
                val currentUser = userRepository.getCurrentUser()!!
                if (!message.user!!.support) {
                    // A free item is used first; otherwise coins are deducted only when enough
                    // remain. The price records what was charged, so 0 means free, which the
                    // KISS analytics check relies on.
                    if (!currentUser.consumeFreeItem(message.shopItem!!)) {
                        if (currentUser.coinsCount >= message.shopItem!!.price) {
                            currentUser.coinsCount -= message.shopItem!!.price
                        } else {
                            message.notEnoughCoins = true
                        }
                        message.price = message.shopItem!!.price
                    }
                    userRepository.saveUserLocally(currentUser)
                }
                // The result is posted before the message is stored and uploaded, so it reflects
                // only the local charge. sendPendingMessages later overwrites coins and free items
                // from the server's account summary.
                callback?.postResult(SentMessageResult(message, currentUser))

                AppDatabase.getDatabase(context).getChatMessageDao().upsert(message)
                sendPendingMessages()
            } else {
                callback?.postException(Exception("Cannot send message - User or ShopItem invalid"))
            }
        })
    }

    /**
     * Builds an unread message stamped with the current time and a fresh client id, copying
     * display fields from the shop item. The chat is created or updated with this message before
     * sendMessage queues a further background task to price, store and upload it.
     */
    fun sendShopItemMessage(myUser: User, receiver: User, shopItem: ShopItem, text: String, callback: ResultCallback<SentMessageResult>?) {
        runInBackground(Runnable {
            val message = ChatMessage()
            message.clientMessageId = DeviceUtils.generateId()
            message.message = text
            message.timestamp = System.currentTimeMillis()
            message.lastUpdate = message.timestamp
            message.userId = myUser.userId
            message.isUnread = true
            message.shopItem = shopItem
            message.image = shopItem.img
            message.type = shopItem.type!!
            message.shopItemId = shopItem.id
            message.user = receiver
            message.foreignUserId = receiver.userId
            message.title = shopItem.title
            message.description = shopItem.description
            message.buttonText = shopItem.buttonText
            ChatRepository(context).createChat(receiver.userId, message, receiver)
            sendMessage(message, callback)
        })
    }

    /**
     * Orphan rows are deleted before the pending list is read. With nothing pending, the callback
     * gets true and no request is made. Server results are matched to messages by index. If the
     * counts differ, no message is updated, but coins and free items are still applied and true is
     * still posted.
     */
    fun sendPendingMessages(callback: ResultCallback<Boolean>? = null) {
        runInBackground(Runnable {
            val chatMessageDao = AppDatabase.getDatabase(context).getChatMessageDao()
            chatMessageDao.deleteOrphans()
            val messagesToSend = ArrayList(chatMessageDao.listPending())
            if (messagesToSend.size > 0) {
                SendMessagesRequest(context, messagesToSend).send(object : ApiCallback<AccountSummary> {
                    override fun onSuccess(result: AccountSummary) {
                        val userRepository = UserRepository(context)
                        val currentUser = userRepository.getCurrentUser()
                        if (currentUser != null) {
                            currentUser.coinsCount = result.coins
                            currentUser.freeItems = ArrayList(result.freeItems)
                            userRepository.saveUserLocally(currentUser)
                        }
                        if (result.messages.size == messagesToSend.size) {
                            for (i in messagesToSend.indices) {
                                val sendResult = result.messages[i]
                                val msg = messagesToSend[i]
                                // If no error or if there is an error but it is recoverable
                                if (sendResult.errorCodes.isEmpty() || sendResult.errorCodes.contains(ApiErrorCode.NOT_ENOUGH_COINS.errorNumber)) {
                                    msg.notEnoughCoins = sendResult.errorCodes.contains(ApiErrorCode.NOT_ENOUGH_COINS.errorNumber)
                                    if (!msg.notEnoughCoins) {
                                        msg.messageId = sendResult.messageId
                                        msg.timestamp = sendResult.timestamp

                                        var event = AnalyticsEvent.SEND_MESSAGE
                                        if (msg.type == ExtraOption.KISS) {
                                            // A KISS counts as free when price is 0 or less, which
                                            // is the value sendMessage leaves after a free item or
                                            // for a support user.
                                            event = if (msg.price <= 0) AnalyticsEvent.SEND_FREE_KISS else AnalyticsEvent.SEND_PAID_KISS
                                        } else if (msg.type == ExtraOption.GIFT) {
                                            event = AnalyticsEvent.SEND_GIFT
                                        }
                                        Analytics.trackEvent(context, event, AnalyticsParam("foreignUserId", msg.foreignUserId))
                                    }
                                    msg.retryCount += 1
                                    chatMessageDao.update(msg)
                                    EventBus.getDefault().post(MessageUpdatedEvent(msg))
                                } else {
                                    chatMessageDao.delete(msg)
                                }
                            }
                        }
                        callback?.postResult(true)
                    }

                    override fun onError(e: Exception?) {
                        callback?.postException(e)
                    }

                    override fun onErrorCodes(errorCodes: List<Int>) {
                        callback?.postErrorCodes(errorCodes)
                    }
                })
            } else {
                callback?.postResult(true)
            }
        })
    }
}
