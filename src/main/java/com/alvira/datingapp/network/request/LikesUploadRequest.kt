/*
 * Uploads match states to /friendship/setRelations by POST, and the answer is parsed as a Boolean.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.network.parsers.BooleanParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class LikesUploadRequest(context: Context, relations: List<MatchState>) : ApiRequest<Boolean>(context, "POST", "/friendship/setRelations", BooleanParser()) {

    init {
        val items = JsonArray()
        for (relation in relations) {
            val item = JsonObject()
            item.addProperty("userId", relation.foreignUserId)
            item.addProperty("type", relation.state.backendType)
            item.addProperty("timestamp", relation.timestamp)
            items.add(item)
        }
        // The whole list goes as one form field holding a JSON array, with one object per relation
        // giving the user id, the backend type and the timestamp. An empty list sends an empty
        // array.
        this.addString("relations", items.toString())
    }
}
