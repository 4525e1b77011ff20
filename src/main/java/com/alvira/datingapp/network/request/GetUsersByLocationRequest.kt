/*
 * Fetches a page of users in one city and country from /stream/getCityStream by GET, with the
 * online flag, offset, limit and the session fields, and parses the answer into a user list.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetUsersByLocationRequest(context: Context, city: String, country: String, online: Boolean, offset: Int, limit: Int) : ApiRequest<List<User>>(context, "GET", "/stream/getCityStream", UserListParser()) {

    init {
        this.addString("city", city)
        this.addString("country", country)
        this.addBoolean("online", online)
        this.addInt("offset", offset)
        this.addInt("limit", limit)
    }
}
