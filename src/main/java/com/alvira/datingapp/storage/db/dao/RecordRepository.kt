package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.Message2
import com.alvira.datingapp.filters.SaveResult

interface RecordRepository {
    fun insert(item: Message2)

    fun update(item: Message2)

    fun delete(item: Message2)

    fun deleteByKey(key: String)

    fun listAll(): List<Message2>

    fun clear()

    fun findMatch(foreignUserId: String, messageId: Long, clientMessageId: String): Message2?

    fun upsert(item: Message2): SaveResult {
        if (item.localId <= 0) {
            val existing =
                findMatch(item.foreignUserId, item.messageId, item.clientMessageId ?: "")
            if (existing == null) {
                insert(item)
                return SaveResult.INSERTED
            }

            // Copying the stored localId makes the update target the matched row instead of
            // inserting a duplicate.
            item.localId = existing.localId
        }

        update(item)
        return SaveResult.UPDATED
    }

    fun remove(key: String)

    fun listByOwner(userId: String, limit: Int): List<Message2>

    fun listPage(userId: String, limit: Int, offset: Long): List<Message2>
}
