/*
 * Stores chat messages, and its upsert picks insert or update from the local id, or else from a
 * match on foreign user, server message id and client message id.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.filters.SaveResult

interface ChatMessageDao {
    fun insert(item: ChatMessage)

    fun update(item: ChatMessage)

    fun delete(item: ChatMessage)

    fun deleteByKey(key: String)

    fun listPending(): List<ChatMessage>

    fun deleteOrphans()

    fun findMatch(foreignUserId: String, messageId: Long, clientMessageId: String): ChatMessage?

    fun upsert(item: ChatMessage): SaveResult {
        // A positive localId means the row is already stored, so it is updated directly without a
        // lookup.
        if (item.localId <= 0) {
            val existing =
                findMatch(item.foreignUserId, item.messageId, item.clientMessageId ?: "")
            if (existing == null) {
                insert(item)
                return SaveResult.INSERTED
            }

            // Copying the stored localId lets update target the existing row.
            item.localId = existing.localId
        }

        update(item)
        return SaveResult.UPDATED
    }

    fun markRead(key: String)

    fun listByOwner(userId: String, limit: Int): List<ChatMessage>

    fun listPage(userId: String, limit: Int, offset: Long): List<ChatMessage>
}
