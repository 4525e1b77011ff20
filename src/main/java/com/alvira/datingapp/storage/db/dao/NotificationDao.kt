package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.Notification2

/**
 * Notification store with insert and read only.
 */
interface NotificationDao {
    fun insert(item: Notification2)

    fun get(): List<Notification2>
}
