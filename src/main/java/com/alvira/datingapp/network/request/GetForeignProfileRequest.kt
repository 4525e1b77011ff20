/*
 * Fetches another user's profile with a GET that sends their id as foreignUserId, and parses the
 * reply into a single User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserParser

class GetForeignProfileRequest(context: Context, userId: String) : ApiRequest<User>(context, "GET", "/user/getForeignProfile", UserParser()) {

    init {
        this.addString("foreignUserId", userId)
    }
}
