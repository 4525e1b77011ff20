/*
 * Posts a single integer rating to the user rating endpoint, and parses the reply as a Boolean.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.BooleanParser

class SetRatingRequest(context: Context, rating: Int) : ApiRequest<Boolean>(context, "POST", "/user/setRating", BooleanParser()) {

    init {
        this.addInt("rating", rating)
    }
}
