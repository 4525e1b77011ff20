/*
 * Gson model of the allowed payment methods and the coin packs on offer.
 */
package com.alvira.datingapp.payments.methods

import com.alvira.datingapp.model.CoinPack
import com.google.gson.annotations.SerializedName

class PaymentOptions {
    /**
     * The JSON key is all lowercase, unlike the property name.
     */
    @SerializedName("allowedmethods")
    var allowedMethods =
        arrayListOf<PaymentMethod>()
        private set
    @SerializedName("paymentPackages")
    val paymentPackages = arrayListOf<CoinPack>()
}
