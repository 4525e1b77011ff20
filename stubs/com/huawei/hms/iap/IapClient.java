/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/**
 * Each task completes at once without a store, unlike the real SDK: readiness, product and consume
 * calls fail with ORDER_HMS_NOT_AVAILABLE, owned purchases are empty, and purchase intents succeed
 * carrying that code.
 */
public class IapClient {

    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;

        private PriceType() {
        }
    }

    private static Exception unavailable() {
        return new IapApiException(new Status(OrderStatusCode.ORDER_HMS_NOT_AVAILABLE));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Tasks.forException(unavailable());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Tasks.forException(unavailable());
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Tasks.forResult(new OwnedPurchasesResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Tasks.forResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_HMS_NOT_AVAILABLE)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return Tasks.forException(unavailable());
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
        return new PurchaseResultInfo(intent.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED), intent.getStringExtra("inAppPurchaseData"));
    }
}
