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
     * Looks up by description; with no row the item is inserted unchanged. Otherwise the stored
     * last message wins unless it is older or replace is set.
     */
    fun save(item: Chat, replace: Boolean): SaveResult {
        val existing = findByKey(item.description)
        if (existing == null) {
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

        // Visibility only ever turns on here; a stored visible row stays visible even if the
        // incoming item says hidden.
        if (existing.isVisible) {
            item.isVisible = true
        }

        update(item)
        return SaveResult.UPDATED
    }
}
