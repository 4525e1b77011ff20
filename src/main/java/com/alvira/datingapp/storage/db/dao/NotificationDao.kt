/*
 * Inserts notifications and reads them all back as a list.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.Notification

interface NotificationDao {
    fun insert(item: Notification)

    fun get(): List<Notification>
}
