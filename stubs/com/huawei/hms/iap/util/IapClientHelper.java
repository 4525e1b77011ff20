/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent intent) {
        return intent.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED);
    }
}
