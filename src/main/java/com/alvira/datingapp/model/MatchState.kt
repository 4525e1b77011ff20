package com.alvira.datingapp.model

import com.alvira.datingapp.filters.ActivityType
import com.google.gson.annotations.SerializedName

class MatchState {

    var createdAt: Long = 0
    var updatedAt: Long = 0

    var text = ""
    var state = ActivityType.NONE

    @SerializedName("user")
    var user = User()

    companion object {

        // The updatedAt value copies the user's timestamp and text holds the userId. The createdAt
        // value stays 0.
        fun create(state: ActivityType, user: User): MatchState {
            val matchState = MatchState()
            matchState.state = state
            matchState.updatedAt = user.timestamp
            matchState.text = user.userId
            matchState.user = user
            return matchState
        }

    }

}
