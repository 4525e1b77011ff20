/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public int getReturnCode() { return returnCode; }
    public String getInAppPurchaseData() { return inAppPurchaseData; }
}
