/*
 * Purchase flow for payment methods that are neither Google nor Huawei; it sells the server's coin
 * packs through the server and an in-app web page. startPurchase saves the pack and the balance
 * held before buying, then asks PurchaseRepository to verify the purchase. A direct success is
 * reported with the balance from a fresh profile; otherwise any returned URL opens in
 * WebViewActivity. When the flow later gets onStop, it reloads the user and judges the purchase by
 * the change in balance. startPurchase must run before onStop, because selectedItem is lateinit.
 */
package com.alvira.datingapp.billing

import android.app.Activity
import android.text.TextUtils
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.PurchaseRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.alvira.datingapp.payments.methods.RedirectResult
import com.alvira.datingapp.views.WebViewActivity

class StorePaymentMethod(activity: Activity, method: PaymentMethod) :
    BasePurchaseFlow(activity, method) {
    /**
     * Balance passed to startPurchase; onStop compares the reloaded balance against it.
     */
    private var startBalance = 0
    private lateinit var selectedItem: CoinPack

    override fun startPurchase(pack: CoinPack, currentBalance: Int) {
        selectedItem = pack
        startBalance = currentBalance
        PurchaseRepository(activity).verifyPurchase(
            getPaymentMethod().type,
            pack.sku,
            object : ResultCallback<RedirectResult>() {
                // Reports failure with no arguments, and is also reused below when a result
                // neither succeeds nor carries a URL.
                override fun onStart() {
                    run { listener?.onPurchaseFailed() }
                }

                override fun onFirstResult(data: RedirectResult) {
                    if (data.success) {
                        run {
                            UserRepository(
                                activity
                            ).fetchProfile(object : ResultCallback<User>() {
                                override fun onStart() {
                                    run { listener?.onPurchaseFailed() }
                                }

                                // The new coin balance goes to onPurchaseError, the same callback
                                // onStop uses when the balance shows the purchase went through.
                                override fun onFirstResult(data: User) {
                                    run { listener?.onPurchaseError(data.coinsCount) }
                                }
                            })
                        }
                    } else {
                        // A result that did not succeed but has a URL continues in the web page
                        // titled with the payment string; with no URL this callback's onStart
                        // reports failure.
                        if (!TextUtils.isEmpty(data.url)) {
                            run {
                                WebViewActivity.start(
                                    activity,
                                    activity.getString(R.string.payment),
                                    data.url
                                )
                            }
                        } else onStart()
                    }
                }
            })
    }

    /**
     * No store lookup: the server's packs count as loaded unchanged.
     */
    override fun queryProductDetails(items: ArrayList<CoinPack>) {
        notifyProductsLoaded(items)
    }

    /**
     * Nothing to consume for these methods.
     */
    override fun consumePurchase(purchase: Purchase2) {}
    override fun onStop() {
        UserRepository(activity).loadUser(object : ResultCallback<User>() {
            override fun onBeforeResult(data: User) {
                // The balance grew by exactly the pack's coins, so the purchase went through
                if (data.coinsCount - startBalance == selectedItem.numCoins) {
                    // Example: startBalance 100, a 50-coin pack and a reloaded balance of 150 give
                    // a difference of 50 and take this branch, while 140 reports failure. The
                    // record takes the pack's sku, price, currency and adjustToken, uses the
                    // literal "unknown" where the pack has no data, and goes to removePurchase.
                    val fakePurchase = Purchase2()
                    fakePurchase.store = getPaymentMethod().type
                    fakePurchase.purchaseToken = "unknown"
                    fakePurchase.productId = selectedItem.sku
                    fakePurchase.purchaseData = "unknown"
                    fakePurchase.productType = "unknown"
                    fakePurchase.price = selectedItem.price
                    fakePurchase.packageName = selectedItem.currency
                    fakePurchase.developerPayload = selectedItem.adjustToken
                    removePurchase(fakePurchase)

                    listener?.onPurchaseError(data.coinsCount)
                } else {
                    listener?.onPurchaseFailed(false)
                }
            }
        }, true)
    }
}
