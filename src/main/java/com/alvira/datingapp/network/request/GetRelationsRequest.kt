/*
 * Requests a page of users for one relation kind with a GET that carries the relation, a timestamp
 * bound and a limit, and parses the reply into a list of User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetRelationsRequest(context: Context, relation: ActivityType, maxTimestamp: Long, limit: Int) : ApiRequest<List<User>>(context, "GET", "/stream/getRelations", UserListParser()) {

    init {
        // The server receives the enum's backendType string, not the constant's name.
        this.addString("type", relation.backendType)
        this.addLong("maxTimestamp", maxTimestamp)
        this.addInt("limit", limit)
    }
}
