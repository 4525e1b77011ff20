/*
 * Pairs another user with an ActivityType state, plus localId and timestamp, which carry no
 * serialized name.
 */
package com.alvira.datingapp.model

import com.alvira.datingapp.filters.ActivityType
import com.google.gson.annotations.SerializedName

class MatchState {

    var localId: Long = 0
    var timestamp: Long = 0

    var foreignUserId = ""
    var state = ActivityType.NONE

    @SerializedName("user")
    var user = User()

    companion object {

        // The timestamp copies the user's timestamp. The localId stays 0.
        fun create(state: ActivityType, user: User): MatchState {
            // The match keeps the same User reference, not a copy, so later changes to that user
            // show through matchState.user.
            val matchState = MatchState()
            matchState.state = state
            matchState.timestamp = user.timestamp
            matchState.foreignUserId = user.userId
            matchState.user = user
            return matchState
        }

    }

}
