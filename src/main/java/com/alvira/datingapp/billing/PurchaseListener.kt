/*
 * Receives product-load and purchase outcomes from a purchase flow; showError defaults to true.
 */
package com.alvira.datingapp.billing

import com.alvira.datingapp.model.CoinPack

interface PurchaseListener {
    fun onPurchaseFailed(showError: Boolean = true)
    fun onPurchaseError(code: Int)
    fun onProductsLoaded(products: ArrayList<CoinPack>)
    fun onProductsFailed()
}
