/*
 * Requests one page of the radius stream with a GET that carries an online flag plus limit and
 * offset ints, and parses the reply into a list of User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetRadiusStreamRequest(context: Context, online: Boolean, limit: Int, offset: Int) : ApiRequest<List<User>>(context, "GET", "/stream/getRadiusStream", UserListParser()) {

    init {
        this.addBoolean("online", online)
        this.addInt("limit", limit)
        this.addInt("offset", offset)
    }
}
