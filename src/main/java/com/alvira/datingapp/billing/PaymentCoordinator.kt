/*
 * Finds which payment methods can sell coin packs and sends a chosen purchase to the matching
 * flow. loadMethods fetches the server's PaymentOptions. startMethodAt then queries products on
 * each allowed method in turn, with each query's callback starting the next, and records every
 * method that loaded products in methodsByKey. After the last method, the result is built on the
 * main thread and handed to listener as packs plus methods, or as a load failure.
 * continueWithMethod only finds methods recorded by a finished load, and it sets currentMethod,
 * which then gets activity results and lifecycle calls.
 */
package com.alvira.datingapp.billing

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.chat.repository.PurchaseRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.alvira.datingapp.payments.methods.PaymentOptions

class PaymentCoordinator(
    private val activity: Activity,
    val listener: PaymentView?)
{
    /**
     * Methods whose product query succeeded in the current load, keyed by PaymentMethod.type; a
     * later method with the same type replaces the earlier one.
     */
    private val methodsByKey = HashMap<String, BasePurchaseFlow>()
    private val purchaseService = PurchaseRepository(activity)
    /**
     * The Google and Huawei flows are single instances reused across loads and only given the
     * current PaymentMethod, while every other method type gets a new StorePaymentMethod on each
     * load.
     */
    private val googleMethod = PurchaseManager(activity)
    private val huaweiMethod = HuaweiBillingFlow(activity)
    private var currentMethod: BasePurchaseFlow? = null
    /**
     * Set by loadMethods and cleared only when a load ends, either on a repository error or after
     * the main-thread summary, so a second load cannot overlap a running one.
     */
    private var inProgress = false

    /**
     * Recursive walk over allowedMethods, where methodPosition is the next index to query. For
     * options with two methods the calls go to positions 0, 1 and then 2, which takes the else
     * branch.
     */
    private fun startMethodAt(
        paymentOptions: PaymentOptions,
        methodPosition: Int) {
        if (methodPosition < paymentOptions.allowedMethods.size) {
            val paymentMethod = paymentOptions.allowedMethods[methodPosition]

            val targetMethod =
                when {
                    paymentMethod.isHuawei -> {
                        huaweiMethod.updatePaymentMethod(paymentMethod)
                        huaweiMethod
                    }
                    paymentMethod.isGoogle -> {
                        googleMethod.updatePaymentMethod(paymentMethod)
                        googleMethod
                    }
                    else -> {
                        StorePaymentMethod(activity, paymentMethod)
                    }
                }

            targetMethod.queryProducts(
                paymentOptions.paymentPackages, object :
                    PurchaseListener {
                    override fun onPurchaseFailed(isUserCancellation: Boolean) {
                        listener?.onPaymentFailed(isUserCancellation)
                    }

                    override fun onPurchaseError(newBalance: Int) {
                        listener?.onPaymentError(newBalance)
                    }

                    override fun onProductsLoaded(availablePacks: ArrayList<CoinPack>) {
                        run {
                            // Only a successful query records the flow; a failed one just moves
                            // on, so that method is left out of the offer.
                            methodsByKey[paymentMethod.type] = targetMethod
                            startMethodAt(paymentOptions, methodPosition + 1)
                        }
                    }

                    override fun onProductsFailed() {
                        run { startMethodAt(paymentOptions, methodPosition + 1) }
                    }
                })
        } else {
            // Posted to the main looper, so the listener calls and the reset of inProgress run on
            // the main thread whatever thread delivered the last query callback.
            Handler(Looper.getMainLooper()).post {
                // Google takes precedence when both stores are available
                if (methodsByKey.size == 2 && methodsByKey.containsKey("google") && methodsByKey.containsKey("huawai")) {
                    methodsByKey.remove("huawai")
                }

                // With several methods, the packs shown are the Google flow's products when it has
                // them, otherwise the server's paymentPackages; for example, Google plus a store
                // method yields Google's products and both methods.
                if (methodsByKey.size > 1) {
                    val methods = ArrayList<PaymentMethod>()
                    var coinPacks = paymentOptions.paymentPackages;
                    for (entry in methodsByKey.entries) {
                        if(entry.value.getPaymentMethod().isGoogle && entry.value.getProducts() != null) coinPacks = entry.value.getProducts()!!
                        methods.add(entry.value.getPaymentMethod())
                    }

                    if (coinPacks.isNotEmpty()) {
                        listener?.onMethodsLoaded(coinPacks, methods)
                    } else {
                        listener?.onLoadFailed()
                    }
                } else if (methodsByKey.size == 1) {
                    // A single method offers only its own products, so the load fails if that
                    // flow's product list is empty.
                    val method = methodsByKey.values.toTypedArray()[0]
                    val methods = ArrayList<PaymentMethod>()
                    methods.add(method.getPaymentMethod())
                    val coinPacks = method.getProducts()!!

                    if (coinPacks.isNotEmpty()) {
                        listener?.onMethodsLoaded(coinPacks, methods)
                    } else {
                        listener?.onLoadFailed()
                    }
                } else {
                    // No method loaded products, which includes an options list with no allowed
                    // methods.
                    listener?.onLoadFailed()
                }

                inProgress = false
            }
        }
    }

    /**
     * Buys pack with the flow recorded under method; an unknown or not-yet-loaded key does nothing
     * and leaves currentMethod unchanged.
     */
    fun continueWithMethod(method: String, pack: CoinPack, currentBalance: Int) {
        val purchaseFlow = if (methodsByKey.containsKey(method)) methodsByKey[method] else null

        if (purchaseFlow != null) {
            currentMethod = purchaseFlow
            purchaseFlow.startPurchase(pack, currentBalance)
        }
    }

    fun loadMethods() {
        if (inProgress) return

        inProgress = true
        // On success inProgress stays set, because startMethodAt clears it at the end of its
        // chain.
        purchaseService.syncProducts(object : ResultCallback<PaymentOptions>() {
            override fun onFirstResult(data: PaymentOptions) {
                startMethodAt(data, 0)
            }

            override fun onErrorCodes(codes: List<Int>) {
                run {
                    listener?.onLoadFailed()
                    inProgress = false
                }
            }

            override fun onError(e: java.lang.Exception) {
                run {
                    listener?.onLoadFailed()
                    inProgress = false
                }
            }

        })
    }

    /**
     * Goes only to the flow of the most recently started purchase.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        currentMethod?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The current flow is called first, then each of the Google and Huawei flows that is not
     * current, so no flow gets the call twice.
     */
    fun onPause() {
        currentMethod?.onStart()

        if (currentMethod != googleMethod) googleMethod.onStart()
        if (currentMethod != huaweiMethod) huaweiMethod.onStart()
    }

    fun onResume() {
        // Same order as onPause, calling onStop instead.
        currentMethod?.onStop()

        if (currentMethod != googleMethod) googleMethod.onStop()
        if (currentMethod != huaweiMethod) huaweiMethod.onStop()
    }
}
