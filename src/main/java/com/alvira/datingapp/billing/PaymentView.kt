/*
 * Callbacks a payment screen implements to show failures, error codes, and the packs with their
 * available payment methods.
 */
package com.alvira.datingapp.billing

import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.payments.methods.PaymentMethod

interface PaymentView {
    fun onPaymentFailed(showError: Boolean)
    fun onPaymentError(code: Int)

    fun onMethodsLoaded(packs: ArrayList<CoinPack>, methods: ArrayList<PaymentMethod>)

    fun onLoadFailed()
}
