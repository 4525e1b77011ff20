/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    /**
     * Except for success, these numbers differ from the HMS SDK's own codes.
     */
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = 1;
    public static final int ORDER_STATE_CANCEL = 2;
    public static final int ORDER_HWID_NOT_LOGIN = 3;
    public static final int ORDER_PRODUCT_OWNED = 4;
    public static final int ORDER_HMS_NOT_AVAILABLE = 5;

    private OrderStatusCode() {
    }
}
