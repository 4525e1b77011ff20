/*
 * Drives in-app coin purchases through Google Play Billing on top of BasePurchaseFlow. Every
 * billing call goes through connectAndRun, which builds or reuses one BillingClient, connects it
 * if needed and then calls onReady or onUnavailable on a BillingClientCallback. Purchases arrive
 * either in onPurchasesUpdated after startPurchase launches the flow, or from queryPurchases, and
 * both paths feed handlePurchase. verifyPurchase turns each Play purchase into a Purchase2, taking
 * price data from pendingPack, the PurchaseRepository or a fresh SKU query, before it is delivered
 * or stored. pendingPack is shared state that startPurchase sets and that is cleared once Play
 * reports back.
 */
package com.alvira.datingapp.billing

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.chat.repository.PurchaseRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.payments.methods.PaymentMethod

/**
 * Connects to Google Play Billing and runs the purchases.
 */
class PurchaseManager(
    activity: Activity,
    paymentMethod: PaymentMethod = PaymentMethod.createGoogle()
) : BasePurchaseFlow(activity, paymentMethod), PurchasesUpdatedListener {

    /**
     * Cached client shared by every call through connectAndRun; it is null until first use and
     * again after onStart drops it.
     */
    private var billingClient: BillingClient? = null
    /**
     * Pack whose purchase flow is in progress; verifyPurchase reads it as the SKU fallback and as
     * the first source of price data.
     */
    private var pendingPack: CoinPack? = null

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            purchases.forEach(::handlePurchase)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned, so owned purchases are read again and a failure is
            // reported if none come back; this query answers after pendingPack is cleared below.
            queryPurchases(true)
        } else {
            // Codes at or above SERVICE_UNAVAILABLE count as service errors; for example
            // USER_CANCELED (1) is below SERVICE_UNAVAILABLE (2) and gives false, as do OK with an
            // empty list and the negative codes.
            val isServiceError = billingResult.responseCode >= BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
            listener?.onPurchaseFailed(isServiceError)
        }
        // Clearing here is fine because verifyPurchase reads pendingPack synchronously inside
        // handlePurchase above.
        pendingPack = null
    }

    override fun startPurchase(pack: CoinPack, attempt: Int) {
        // Packs whose details were never loaded by queryProductDetails are skipped without
        // notifying the listener.
        val skuDetails = pack.skuDetails ?: return
        pendingPack = pack
        connectAndRun(object : BillingClientCallback {
            override fun onReady(client: BillingClient) {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                client.launchBillingFlow(activity, flowParams)
            }

            override fun onUnavailable() {
                pendingPack = null
                listener?.onPurchaseFailed(true)
            }
        })
    }

    override fun consumePurchase(purchase: Purchase2) {
        connectAndRun(object : BillingClientCallback {
            override fun onReady(client: BillingClient) {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // Consume results are discarded, and onUnavailable does nothing, so a failed
                // consume goes unreported.
                client.consumeAsync(consumeParams, ConsumeResponseIgnorer)
            }

            override fun onUnavailable() = Unit
        })
    }

    override fun queryProductDetails(items: ArrayList<CoinPack>) {
        connectAndRun(object : BillingClientCallback {
            override fun onReady(client: BillingClient) {
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(toProductIds(items))
                    .setType(BillingClient.SkuType.INAPP)
                    .build()
                client.querySkuDetailsAsync(params, SkuDetailsResponseListener { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        val updatedPacks = ArrayList<CoinPack>()
                        // Packs are edited in place, and only those with a matching SKU reach
                        // updatedPacks, so unmatched ones are left out of the result.
                        items.forEach { pack ->
                            skuDetailsList.forEach { details ->
                                if (pack.sku == details.sku) {
                                    pack.currency = details.priceCurrencyCode
                                    // Play prices are in micros; for example 1990000 becomes 1.99.
                                    pack.price = details.priceAmountMicros / 1_000_000.0
                                    pack.title = details.title
                                    pack.skuDetails = details
                                    updatedPacks += pack
                                }
                            }
                        }
                        notifyProductsLoaded(updatedPacks)
                    } else {
                        notifyProductsFailed()
                    }
                })
            }

            override fun onUnavailable() {
                notifyProductsFailed()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Dropping the client makes the next connectAndRun build and connect a fresh one.
        billingClient?.endConnection()
        billingClient = null
    }

    override fun onStop() {
        super.onStop()
        // Picks up owned purchases without reporting failures, since forceQuery is false.
        queryPurchases(false)
    }

    fun queryPurchases(forceQuery: Boolean) {
        connectAndRun(object : BillingClientCallback {
            override fun onReady(client: BillingClient) {
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    PurchasesResponseListener { billingResult, purchases ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                            purchases.forEach(::handlePurchase)
                        } else if (forceQuery) {
                            listener?.onPurchaseFailed()
                        }
                    })
            }

            override fun onUnavailable() = Unit
        })
    }

    fun handlePurchase(googlePurchase: Purchase) {
        verifyPurchase(googlePurchase, object : PurchaseEventListener {
            override fun onPurchased(purchase: Purchase2) {
                // status holds the Play purchaseState; a value of 1 goes to deliverPurchase and
                // any other value to storePurchase.
                if (purchase.status == 1) {
                    deliverPurchase(purchase)
                } else {
                    storePurchase(purchase)
                }
            }

            // An empty SKU ends verification, and for purchases handled here nothing further
            // happens.
            override fun onRestoreComplete() = Unit
        })
    }

    private fun verifyPurchase(purchase: Purchase, listener: PurchaseEventListener, attempt: Int = 0) {
        // attempt selects which of the purchase's SKUs to use and defaults to the first; if there
        // is no SKU at that index, the pending pack's SKU is used.
        val sku = if (purchase.skus.size > attempt) {
            purchase.skus[attempt]
        } else {
            pendingPack?.sku
        }
        // With no SKU from either source nothing can be priced, so verification stops.
        if (TextUtils.isEmpty(sku)) {
            listener.onRestoreComplete()
            return
        }

        val resultPurchase = Purchase2().apply {
            store = "google"
            purchaseToken = purchase.purchaseToken
            productId = sku!!
            purchaseData = purchase.originalJson
            productType = purchase.signature
            status = purchase.purchaseState
        }

        // Price data is resolved in order: the pending pack if its SKU matches, then the stored
        // product, then a Play SKU query.
        val packFromState = pendingPack
        if (packFromState != null && packFromState.sku == sku) {
            resultPurchase.price = packFromState.price
            resultPurchase.packageName = packFromState.currency
            resultPurchase.developerPayload = packFromState.adjustToken
            listener.onPurchased(resultPurchase)
            return
        }

        PurchaseRepository(activity).findProductBySku(sku!!, object : ResultCallback<CoinPack>() {
            override fun onFirstResult(pack: CoinPack?) {
                if (pack != null) {
                    resultPurchase.price = pack.price
                    resultPurchase.packageName = pack.currency
                    resultPurchase.developerPayload = pack.adjustToken
                    listener.onPurchased(resultPurchase)
                } else {
                    connectAndRun(object : BillingClientCallback {
                        override fun onReady(client: BillingClient) {
                            val params = SkuDetailsParams.newBuilder()
                                .setSkusList(listOf(sku))
                                .setType(BillingClient.SkuType.INAPP)
                                .build()
                            // The response code is ignored; a null list or no match leaves the
                            // price unset, but the purchase is still passed on.
                            client.querySkuDetailsAsync(params, SkuDetailsResponseListener { _: BillingResult, skuDetailsList ->
                                skuDetailsList?.forEach { details ->
                                    if (details.sku == sku) {
                                        resultPurchase.price = details.priceAmountMicros / 1_000_000.0
                                        resultPurchase.packageName = details.priceCurrencyCode
                                    }
                                }
                                listener.onPurchased(resultPurchase)
                            })
                        }

                        override fun onUnavailable() {
                            // Even without a connection the purchase goes on, just without price
                            // data.
                            listener.onPurchased(resultPurchase)
                        }
                    })
                }
                super.onFirstResult(pack)
            }
        })
    }

    private fun connectAndRun(callback: BillingClientCallback) {
        // Reuses the cached client, or builds one with this class as its purchase listener and
        // stores it for later calls.
        val client = billingClient ?: BillingClient
            .newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
            .also { billingClient = it }

        if (client == null) {
            callback.onUnavailable()
            return
        }

        if (!client.isReady) {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(res: BillingResult) {
                    // Reads the field again instead of using client, since onStart may have
                    // cleared it while connecting; success is decided by readiness, not by the
                    // result code.
                    val readyClient = billingClient
                    if (activity != null && !activity.isFinishing &&
                        readyClient != null && readyClient.isReady
                    ) {
                        callback.onReady(readyClient)
                        return
                    }
                    callback.onUnavailable()
                }

                // A dropped connection is reported as unavailable, and no reconnect is attempted
                // here.
                override fun onBillingServiceDisconnected() {
                    callback.onUnavailable()
                }
            })
        } else if (activity != null && !activity.isFinishing) {
            // An already connected client runs the callback at once, synchronously.
            callback.onReady(client)
        } else {
            callback.onUnavailable()
        }
    }

    /**
     * Shared listener that discards every consume result.
     */
    private object ConsumeResponseIgnorer : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) = Unit
    }
}
