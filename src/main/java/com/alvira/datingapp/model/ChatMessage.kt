package com.alvira.datingapp.model

import com.alvira.datingapp.filters.ExtraOption
import com.google.gson.annotations.SerializedName

class ChatMessage {
    /**
     * The local id has no SerializedName and stays 0 for messages read from the server.
     */
    var localId: Long = 0

    @SerializedName("messageId")
    var messageId: Long = 0

    @SerializedName("clientMessageId")
    var clientMessageId: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("timestamp")
    var timestamp: Long = 0

    @SerializedName("unread")
    var isUnread = false

    @SerializedName("shopItemId")
    var shopItemId = 0

    @SerializedName("image")
    var image: String? = null

    /**
     * Delivery tracking fields such as lastUpdate, retryCount and isSent are local, and Gson maps
     * them by field name if they appear.
     */
    var lastUpdate: Long = 0

    var retryCount = 0
    var isSent = false

    /** Set when the sender's coins did not cover the price; the message waits for a resend. */
    var notEnoughCoins = false

    var price = 0
    var shopItem: ShopItem? = null
    var user: User? = null

    @SerializedName("type")
    var type = ExtraOption.MESSAGE

    @SerializedName("userId")
    var userId: String = ""

    @SerializedName("foreignUserId")
    var foreignUserId: String = ""

    var senderName: String = ""
    var recipientName: String = ""
    var body: String = ""

    // The shop item's texts, for a message that carries one (icebreaker, gift).
    var title: String = ""
    var description: String = ""
    var buttonText: String = ""
}
