/*
 * Base fragment that holds one user and hands it to subclasses through onUserUpdated. updateUser
 * may be called before the view exists; the stored user and editable flag are then replayed in
 * onViewCreated. saveUser persists changes through UserRepository.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.View
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository

abstract class UserFragment : ViewCacheFragment() {
    private var editable = false
    var user: User? = null
        private set

    /**
     * Without a context, neither the update nor the callback happens.
     */
    fun saveUser(user: User, callback: ResultCallback<User>? = null) {
        context?.let {
            UserRepository(it).updateUser(user, callback)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user?.let { onUserUpdated(editable, it) }
    }

    fun updateUser(editable: Boolean, user: User) {
        this.editable = editable
        this.user = user
        // Without a view the user is replayed in onViewCreated.
        if (view != null) onUserUpdated(editable, user)
    }

    protected abstract fun onUserUpdated(editable: Boolean, user: User)
}
