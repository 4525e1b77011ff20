package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.filters.SaveResult

interface ChatDao {
    fun insert(item: Chat)

    fun update(item: Chat): Int

    fun findByKey(key: String): Chat?

    fun findByRef(ref: String): Chat?

    fun delete(item: Chat)

    fun listAll(): List<Chat>

    fun get(limit: Int): List<Chat>

    fun listSince(since: Long, limit: Int): List<Chat>

    /**
     * Looks up by foreignUserId; with no row the item is inserted unchanged. Otherwise the stored
     * last message wins unless it is older or replace is set.
     */
    fun save(item: Chat, replace: Boolean): SaveResult {
        // The match is on foreignUserId, the table key, so chatId plays no part in finding the
        // row.
        val existing = findByKey(item.foreignUserId)
        if (existing == null) {
            // An insert stores item as given, including its last message fields and
            // allMessagesLoaded.
            insert(item)
            return SaveResult.INSERTED
        }

        // When the stored row is newer, its last message is kept
        if (existing.lastMessageTime >= item.lastMessageTime && !replace) {
            // Ties keep the stored text too: equal lastMessageTime with replace false copies both
            // fields back.
            item.lastMessageText = existing.lastMessageText
            item.lastMessageImage = existing.lastMessageImage
        }

        // The flag only ever turns on here; a stored row with all messages loaded keeps it even
        // if the incoming item says otherwise.
        if (existing.allMessagesLoaded) {
            item.allMessagesLoaded = true
        }

        // update writes every column from item, so fields not merged above take the incoming
        // values.
        update(item)
        return SaveResult.UPDATED
    }
}
