/*
 * Stores event log entries that can be added, counted, listed, replaced wholesale or cleared.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.EventLog

interface TrackDbDao {
    fun clear()

    fun listAll(): List<EventLog>

    fun add(event: EventLog)

    fun count(): Int

    fun replaceAll(items: List<EventLog>)
}
