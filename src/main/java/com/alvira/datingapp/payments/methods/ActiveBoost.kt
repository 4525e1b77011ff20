/*
 * Gson model of a running boost: its ExtraOption type, its end value and a coin count, all set
 * only inside the class.
 */
package com.alvira.datingapp.payments.methods

import com.alvira.datingapp.filters.ExtraOption
import com.google.gson.annotations.SerializedName

class ActiveBoost {
    @SerializedName("type")
    var type: ExtraOption? = null
        private set
    @SerializedName("end")
    var end: Long = 0
        private set
    @SerializedName("coinCount")
    var coinCount = 0
        private set
}
