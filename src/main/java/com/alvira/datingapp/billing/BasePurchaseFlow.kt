/*
 * Holds the shared part of a coin purchase flow: a subclass queries store product details and
 * reports them through notifyProductsLoaded or notifyProductsFailed, which cache the list and
 * forward it to the listener that queryProducts set. A finished purchase goes through
 * deliverPurchase to PurchaseRepository, whose callback calls back into the subclass's
 * consumePurchase. Call queryProducts first, since it is where the listener is set.
 */
package com.alvira.datingapp.billing

import android.app.Activity
import android.content.Intent
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.chat.repository.PurchaseRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.payments.methods.PaymentMethod

abstract class BasePurchaseFlow(
    @JvmField protected val activity: Activity, method: PaymentMethod
) {
    /**
     * Read by every callback below; while it is null, those reports are dropped.
     */
    protected var listener: PurchaseListener? = null
    /**
     * Null until the first product query finishes; after a failure it holds an empty list, so
     * getProducts tells "not loaded yet" apart from "failed".
     */
    private var cachedProducts: ArrayList<CoinPack>? = null
    private var paymentMethod: PaymentMethod = method
        private set

    fun storePurchase(purchase: Purchase2) {
        PurchaseRepository(activity).acknowledgePurchase(purchase)
    }

    fun deliverPurchase(purchase: Purchase2) {
        // The callback reports onPurchaseFailed from onStart, consumes on the store only when the
        // error list contains PURCHASE_ALREADY_EXISTS, and on a first result tracks analytics,
        // consumes, then passes the code to onPurchaseError.
        PurchaseRepository(activity).consumePurchase(purchase, object : ResultCallback<Int>() {
            override fun onStart() {
                listener?.onPurchaseFailed()
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                if (errorCodes.contains(ApiErrorCode.PURCHASE_ALREADY_EXISTS.errorNumber)) {
                    consumePurchase(purchase)
                }
            }

            override fun onFirstResult(code: Int) {
                removePurchase(purchase)
                consumePurchase(purchase)
                listener?.onPurchaseError(code)
            }
        })
    }

    abstract fun startPurchase(pack: CoinPack, payType: Int)
    abstract fun consumePurchase(purchase: Purchase2)
    protected fun toProductIds(items: ArrayList<CoinPack>): ArrayList<String> {
        val products = ArrayList<String>()
        for (pack in items) {
            products.add(pack.sku)
        }
        return products
    }

    protected abstract fun queryProductDetails(items: ArrayList<CoinPack>)
    fun queryProducts(items: ArrayList<CoinPack>, purchaseListener: PurchaseListener?) {
        listener = purchaseListener
        queryProductDetails(items)
    }

    fun getProducts(): ArrayList<CoinPack>? {
        return cachedProducts
    }

    fun getPaymentMethod(): PaymentMethod {
        return paymentMethod
    }

    open fun onStop() {}
    open fun onStart() {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    protected fun notifyProductsLoaded(products: ArrayList<CoinPack>) {
        cachedProducts = products
        listener?.onProductsLoaded(products)
    }

    protected fun notifyProductsFailed() {
        cachedProducts = ArrayList()
        listener?.onProductsFailed()
    }

    fun updatePaymentMethod(method: PaymentMethod) {
        // A method of a different type is ignored, so only details of the same type can replace
        // the current one.
        if (method.type == paymentMethod.type) {
            paymentMethod = method
        }
    }

    fun removePurchase(purchase: Purchase2) {
        Analytics.trackPurchase(activity, purchase)
    }
}
