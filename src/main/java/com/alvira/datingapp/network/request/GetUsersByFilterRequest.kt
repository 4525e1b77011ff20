/*
 * Fetches a page of the user stream from /stream/getStream by GET. It sends the search settings
 * (age range, gender id, position flag, coordinates, city and country) with the offset, limit and
 * online flag, and parses the answer into a user list.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.SearchSettings
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetUsersByFilterRequest(context: Context, filter: SearchSettings, offset: Int, limit: Int, online: Boolean) : ApiRequest<List<User>>(context, "GET", "/stream/getStream", UserListParser()) {

    init {
        this.addInt("minAge", filter.minAge)
        this.addInt("maxAge", filter.maxAge)
        this.addInt("gender", filter.gender.id)
        this.addBoolean("isMyPosition", filter.isMyPosition)
        this.addDouble("latitude", filter.latitude)
        this.addDouble("longitude", filter.longitude)
        // addString skips null, so a null city or country is left out of the query rather than
        // sent empty.
        this.addString("city", filter.city)
        this.addString("country", filter.country)
        this.addInt("offset", offset)
        this.addInt("limit", limit)
        this.addBoolean("online", online)
    }
}
