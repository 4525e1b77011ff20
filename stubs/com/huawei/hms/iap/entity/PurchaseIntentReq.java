/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private int priceType;
    private String productId;

    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
}
