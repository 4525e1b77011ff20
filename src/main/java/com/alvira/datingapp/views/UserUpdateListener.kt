/*
 * Callback interface that reports a changed User to its implementer.
 */
package com.alvira.datingapp.views

import com.alvira.datingapp.model.User

interface UserUpdateListener {
    fun onUserChanged(user: User)
}
