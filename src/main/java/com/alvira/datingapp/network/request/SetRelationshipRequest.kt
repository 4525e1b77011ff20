/*
 * Packs the user ids into a Gson JsonArray sent as the favorite parameter, with remove always
 * true. For example, ids a and b are sent as ["a","b"].
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.google.gson.JsonArray
import com.alvira.datingapp.network.parsers.BooleanParser

class SetRelationshipRequest(context: Context, userIds: List<String>) : ApiRequest<Boolean>(context, "POST", "/friendship/setRelationship", BooleanParser()) {

    init {
        val favorites = JsonArray()
        for (userId in userIds) {
            favorites.add(userId)
        }
        this.addString("favorite", favorites.toString())
        this.addBoolean("remove", true)
    }
}
