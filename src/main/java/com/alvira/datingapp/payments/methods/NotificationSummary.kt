/*
 * Gson model of a notification snapshot. It holds a timestamp, counts of profile visitors, matches
 * and new messages, and lists of chats, messages, liking users and visitors. Every property has a
 * private setter, so its values come only from deserialization or from code inside the class. Each
 * list starts empty.
 */
package com.alvira.datingapp.payments.methods

import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.model.User
import com.google.gson.annotations.SerializedName

class NotificationSummary {
    @SerializedName("timestamp")
    var timestamp: Long = 0
        private set
    @SerializedName("profileVisitors")
    var profileVisitors = 0
        private set
    @SerializedName("matchMeCount")
    var matchMeCount = 0
        private set
    @SerializedName("newMessageCount")
    var newMessageCount = 0
        private set
    @SerializedName("chats")
    var chats = arrayListOf<com.alvira.datingapp.model.Chat>()
        private set
    @SerializedName("messages")
    var messages = arrayListOf<ChatMessage>()
        private set
    @SerializedName("likes")
    var likes =
        arrayListOf<User>()
        private set
    @SerializedName("visitors")
    var visitors = arrayListOf<User>()
        private set
}
