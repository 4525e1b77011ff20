/*
 * Loads coin packs and sends the purchase-related requests. findProductBySku looks the SKU up
 * among the stored packs. On a miss it calls syncProducts, which fetches the payment info from the
 * server, upserts every package into the database and then posts the options, so later lookups for
 * the same SKU are served from the database. verifyPurchase, acknowledgePurchase and
 * consumePurchase only pass request objects to execute and do not touch the database.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.ApiRequest
import com.alvira.datingapp.network.request.GetWebPaymentInfoRequest
import com.alvira.datingapp.network.request.GetWebPaymentUrlRequest
import com.alvira.datingapp.network.request.PurchaseCoinsErrorRequest
import com.alvira.datingapp.network.request.PurchaseCoinsRequest
import com.alvira.datingapp.payments.methods.PaymentOptions
import com.alvira.datingapp.payments.methods.RedirectResult
import com.alvira.datingapp.storage.db.AppDatabase

class PurchaseRepository(context: Context) : BaseRepository(context) {

    fun findProductBySku(sku: String, callback: ResultCallback<CoinPack>) {
        runInBackground {
            var pack = AppDatabase.getDatabase(context).getPurchasePackDao().findByKey(sku)
            if (pack == null) {
                // Not cached yet: load the packages from the server and search there
                syncProducts(object : ResultCallback<PaymentOptions>() {
                    override fun onStart() {
                        callback.postResult(null)
                    }

                    override fun onFirstResult(data: PaymentOptions) {
                        // Scans the fresh list and keeps the first pack whose sku matches. When
                        // none matches, null is posted, so callers must handle a missing product.
                        var product: CoinPack? = null
                        for (method in data.paymentPackages) {
                            if (method.sku == sku) {
                                product = method
                                break
                            }
                        }
                        callback.postResult(product)
                    }
                })
            } else {
                callback.postResult(pack)
            }
        }
    }

    fun syncProducts(callback: ResultCallback<PaymentOptions>) {
        runInBackground {
            ApiRequest.send(GetWebPaymentInfoRequest(context), object : ApiCallback<PaymentOptions> {
                override fun onSuccess(result: PaymentOptions) {
                    // All packages are stored before the result is posted, so a callback that
                    // reads the database already sees them.
                    val purchaseDao = AppDatabase.getDatabase(context).getPurchasePackDao()
                    for (pack in result.paymentPackages) {
                        purchaseDao.upsert(pack)
                    }
                    callback.postResult(result)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    callback.postErrorCodes(errorCodes)
                }

                override fun onError(e: Exception) {
                    callback.postException(e)
                }
            })
        }
    }

    fun verifyPurchase(type: String, sku: String, callback: ResultCallback<RedirectResult>) {
        // Sends type and sku in a GetWebPaymentUrlRequest; the answer reaches callback as a
        // RedirectResult.
        execute(GetWebPaymentUrlRequest(context, type, sku), callback)
    }

    fun acknowledgePurchase(purchase: Purchase2) {
        // Sends a PurchaseCoinsErrorRequest without a callback, so its outcome is not reported to
        // the caller.
        execute(PurchaseCoinsErrorRequest(context, purchase))
    }

    fun consumePurchase(purchase: Purchase2, callback: ResultCallback<Int>) {
        // The server's Int answer is handed to callback through execute.
        execute(PurchaseCoinsRequest(context, purchase), callback)
    }
}
