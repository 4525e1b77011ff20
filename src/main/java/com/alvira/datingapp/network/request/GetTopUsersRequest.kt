/*
 * Fetches one page of top users from /stream/getTopUsers by offset and limit. withSession is
 * false, so neither client hash nor user id is sent.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetTopUsersRequest(context: Context, offset: Int, limit: Int) : ApiRequest<List<User>>(context, "GET", "/stream/getTopUsers", UserListParser(), false) {

    init {
        this.addInt("offset", offset)
        this.addInt("limit", limit)
    }
}
