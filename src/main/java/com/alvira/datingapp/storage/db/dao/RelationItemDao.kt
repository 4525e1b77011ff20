/*
 * Stores match state rows looked up by foreign user id together with an activity type, and save
 * inserts or updates depending on that lookup.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.SaveResult

interface RelationItemDao {
    fun insert(item: MatchState)

    fun update(item: MatchState)

    fun deleteByKey(key: String)

    fun findByKey(key: String, state: ActivityType?): MatchState?

    fun listPaged(type: ActivityType?, limit: Int, offset: Long): List<MatchState>

    fun listByFilter(type: ActivityType?, limit: Int): List<MatchState>

    fun listPending(): List<MatchState>

    fun deleteByKeyAndState(key: String, type: ActivityType?)

    fun deletePending()

    fun save(item: MatchState): SaveResult {
        // Any exception from the lookup, insert or update is caught and returned as FAILED, so
        // callers never see it thrown.
        return try {
            val existing = findByKey(item.foreignUserId, item.state)
            if (existing == null) {
                insert(item)
                SaveResult.INSERTED
            } else {
                // The stored row is not merged with the incoming one; the item is written as it
                // stands.
                update(item)
                SaveResult.UPDATED
            }
        } catch (e: Exception) {
            SaveResult.FAILED
        }
    }
}
