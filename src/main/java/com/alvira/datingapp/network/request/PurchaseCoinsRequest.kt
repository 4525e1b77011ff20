/*
 * Posts a Purchase2 to the shop's purchaseCoins endpoint. Each purchase field is copied into a
 * named parameter, and the price goes as a Double. CoinCountParser turns the reply into an Int.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.network.parsers.CoinCountParser

class PurchaseCoinsRequest(context: Context, purchase: Purchase2) : ApiRequest<Int>(context, "POST", "/shop/purchaseCoins", CoinCountParser()) {
    init {
        this.addString("paymentType", purchase.store)
        this.addString("sku", purchase.productId)
        this.addString("transactionId", purchase.purchaseToken)
        this.addString("purchaseData", purchase.purchaseData)
        this.addString("purchaseSignature", purchase.productType)
        this.addDouble("purchasePrice", purchase.price)
        this.addString("purchaseCurrency", purchase.packageName)
        this.addInt("state", purchase.status)
    }
}
