/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
