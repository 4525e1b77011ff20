/*
 * Gson model of an account's coin balance, per-message statuses and free item counters; coins can
 * be set only inside the class.
 */
package com.alvira.datingapp.payments.methods

import com.alvira.datingapp.model.Counter
import com.google.gson.annotations.SerializedName

class AccountSummary {
    @SerializedName("coins")
    var coins = 0
        private set
    @SerializedName("messages")
    val messages: List<MessageStatus> =
        emptyList()
    @SerializedName("freeItems")
    val freeItems: List<Counter> =
        emptyList()
}
