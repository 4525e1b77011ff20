/*
 * Holds one conversation as Gson reads it from JSON, plus local state such as allMessagesLoaded
 * and foreignUserId that have no @SerializedName and so are mapped under their own names.
 * updateFromMessage refreshes the preview fields shown for the chat's last message.
 */
package com.alvira.datingapp.model

import com.google.gson.annotations.SerializedName

class Chat {
    @SerializedName("chatId")
    var chatId: Long = 0

    /**
     * The JSON key isFree is mapped to the property free.
     */
    @SerializedName("isFree")
    var free = false

    @SerializedName("supportChat")
    var supportChat = false

    @SerializedName("icebreaker")
    var icebreaker = false

    @SerializedName("countNewMessages")
    var newMessageCount = 0

    @SerializedName("lastMessageTime")
    var lastMessageTime: Long = 0

    @SerializedName("lastMessageText")
    var lastMessageText: String? = null

    @SerializedName("lastMessageImage")
    var lastMessageImage: String? = null

    @SerializedName("active")
    var isActive = false

    var allMessagesLoaded: Boolean = false
    var foreignUserId: String = ""

    @SerializedName("user")
    var user: User = User()

    /**
     * With null, the text and image previews are cleared and the time becomes now, so the chat
     * sorts as freshly updated; otherwise all three fields are copied from the message.
     */
    fun updateFromMessage(message: ChatMessage?) {
        if (message != null) {
            lastMessageTime = message.timestamp
            lastMessageText = message.message
            lastMessageImage = message.image
        } else {
            lastMessageText = null
            lastMessageImage = null
            lastMessageTime = System.currentTimeMillis()
        }
    }
}
