/*
 * Runs the purchase flow on Huawei In-App Purchases for consumable coin packs. Product queries
 * first check the IAP environment, and a failure stores the API status that startPurchase later
 * reads to choose between the Huawei ID sign-in screen and the purchase screen. The results of
 * both screens come back through onActivityResult, which the host must call. A success becomes a
 * Purchase2 that is delivered, an already-owned product triggers a restore, and a finished sign-in
 * restarts the purchase with the saved pack and payType.
 */
package com.alvira.datingapp.billing

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.util.IapClientHelper
import com.huawei.hms.support.api.client.Status

class HuaweiBillingFlow(activity: Activity,
    method: PaymentMethod = PaymentMethod.createHuawei()
    ): BasePurchaseFlow(activity, method) {
    private var product: CoinPack? = null
    private var payType = 0
    /**
     * Set only when the environment check fails with an IapApiException; a later successful check
     * leaves it unchanged.
     */
    private var status: Status? = null

    // True when the user has to sign in to a Huawei ID before buying
    private fun isResolutionRequired(status: Status?): Boolean {
        return status?.let { it.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN && status.hasResolution() } ?: false
    }

    private fun recordPurchase(purchaseData: String) {
        val inAppStatement = InAppPurchaseData(purchaseData)
        val purchaseData3 = Purchase2()
        purchaseData3.store = "huawai"
        purchaseData3.purchaseToken = inAppStatement.purchaseToken
        purchaseData3.productId = inAppStatement.productId
        purchaseData3.purchaseData = purchaseData
        // The price string is read as hundredths, so 499 becomes 4.99.
        purchaseData3.price = (inAppStatement.price.toDouble()) / 100
        purchaseData3.packageName = inAppStatement.currency
        // Comes from the pack saved by startPurchase; when no pack was saved, the payload is
        // empty.
        purchaseData3.developerPayload = product?.adjustToken ?: ""
        deliverPurchase(purchaseData3)
    }

    private fun checkEnvReady(onReady: (IsEnvReadyResult) -> Unit, onFailure: (Exception) -> Unit) {
        val iapClient = Iap.getIapClient(activity)
        val task = iapClient.isEnvReady()
        task.addOnSuccessListener { res: IsEnvReadyResult -> onReady(res) }
        task.addOnFailureListener { e ->
            if (e is IapApiException) {
                status = e.status
            }
            onFailure(e)
        }
    }

    private fun fetchProductDetails(items: ArrayList<CoinPack>) {
        val productInfoReq = ProductInfoReq()
        productInfoReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        productInfoReq.productIds = toProductIds(items)
        val productsTask = Iap.getIapClient(activity).obtainProductInfo(productInfoReq)
        // Each requested pack is matched by sku against the returned products and updated in
        // place; packs with no match are left out, and the result keeps the order of items.
        productsTask.addOnSuccessListener { result ->
            val products = ArrayList<CoinPack>()
            for (product in items) {
                for (productInfo in result.productInfoList) {
                    if (product.sku == productInfo.productId) {
                        product.currency = productInfo.currency
                        // Micro units to whole units, so 4990000 becomes 4.99.
                        product.price = (productInfo.originalMicroPrice.toDouble()) / 1000000
                        product.checkSku(productInfo.productName)
                        products.add(product)
                    }
                }
            }
            notifyProductsLoaded(products)
        }.addOnFailureListener { notifyProductsFailed() }
    }

    fun restoreOwnedPurchases() {
        // Runs only when the environment is ready; environment and query failures are ignored, and
        // each owned purchase is recorded and delivered in turn.
        checkEnvReady({
            val req = OwnedPurchasesReq()
            req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            val task = Iap.getIapClient(activity).obtainOwnedPurchases(req)
            task.addOnSuccessListener { ownedPurchases ->
                for (purchaseData in ownedPurchases.inAppPurchaseDataList) {
                    recordPurchase(purchaseData)
                }
            }.addOnFailureListener { }
        }, { })
    }

    // Request code 10: sign-in resolution, request code 9: purchase screen
    override fun startPurchase(pack: CoinPack, payType: Int) {
        // Saved so that the purchase can restart after sign-in and so that recordPurchase can
        // attach the pack's adjustToken.
        product = pack;
        this.payType = payType
        if (isResolutionRequired(status)) {
            try {
                status!!.startResolutionForResult(activity, 10)
            } catch (exception: IntentSender.SendIntentException) {
                listener?.onPurchaseFailed()
            }
        } else {
            val req = PurchaseIntentReq()
            req.productId = pack.sku
            req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            val task = Iap.getIapClient(activity).createPurchaseIntent(req)
            task.addOnSuccessListener { result ->
                val status = result.status
                // Without a resolution there is no screen to show, so the purchase is reported as
                // failed.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 9)
                    } catch (exception: IntentSender.SendIntentException) {
                        listener?.onPurchaseFailed()
                    }
                } else {
                    listener?.onPurchaseFailed()
                }
            }.addOnFailureListener { listener?.onPurchaseFailed() }
        }
    }

    override fun consumePurchase(purchase: Purchase2) {
        val task =
            Iap.getIapClient(activity).consumeOwnedPurchase(ConsumeOwnedPurchaseReq().apply { purchaseToken = purchase.purchaseToken })
        task.addOnSuccessListener { }.addOnFailureListener { }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent counts as a failed purchase, whatever the request code.
        if (data != null) {
            if (requestCode == 9) {
                val purchaseResultInfo =
                    Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
                // Any return code other than success or already-owned is reported as a failure,
                // with showError false only when the user cancelled.
                when (purchaseResultInfo.returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> recordPurchase(purchaseResultInfo.inAppPurchaseData)
                    OrderStatusCode.ORDER_PRODUCT_OWNED -> restoreOwnedPurchases()
                    else -> listener?.onPurchaseFailed(purchaseResultInfo.returnCode != OrderStatusCode.ORDER_STATE_CANCEL)

                }
            } else if (requestCode == 10) {
                val returnCode = IapClientHelper.parseRespCodeFromIntent(data)
                // A successful sign-in restarts the purchase with the saved pack and payType;
                // without a saved pack, it falls through to a failure.
                if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS && product != null) {
                    startPurchase(product!!, payType)
                    return
                }
                listener?.onPurchaseFailed()
            }
        } else {
            listener?.onPurchaseFailed()
        }
    }

    override fun queryProductDetails(items: ArrayList<CoinPack>) {
        // A failed environment check still fetches products when the status says only a Huawei ID
        // sign-in is missing; any other failure reports the products as failed.
        checkEnvReady({ fetchProductDetails(items) }, {
            if (isResolutionRequired(status)) {
                fetchProductDetails(items)
            } else {
                notifyProductsFailed()
            }
        })
    }
}
