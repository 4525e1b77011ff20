/*
 * Stores users, and its upsert updates the row when findByKey finds the userId and inserts it
 * otherwise.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.User

interface UserDao {
    fun insert(user: User)

    fun update(user: User)

    fun delete(user: User)

    fun deleteUnreferenced()

    fun findByKey(key: String): User?

    fun upsert(user: User) {
        if (findByKey(user.userId) != null) {
            update(user)
        } else {
            insert(user)
        }
    }
}
