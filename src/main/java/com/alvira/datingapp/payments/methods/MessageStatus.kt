package com.alvira.datingapp.payments.methods

import com.google.gson.annotations.SerializedName

class MessageStatus {
    /**
     * The JSON key "e" is mapped onto errorCodes. Renaming the property is safe, but changing the
     * annotation is not.
     */
    @SerializedName("e")
    var errorCodes: List<Int> =
        emptyList()
        private set
    @SerializedName("messageId")
    var messageId: Long = 0
        private set
    @SerializedName("timestamp")
    var timestamp: Long = 0
        private set
}
