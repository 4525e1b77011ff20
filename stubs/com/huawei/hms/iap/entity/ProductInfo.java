/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.entity;

/**
 * Nothing sets these fields here, so the getters give null and 0.
 */
public class ProductInfo {
    private String productId;
    private String productName;
    private String currency;
    private long originalMicroPrice;

    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public String getCurrency() { return currency; }
    public long getOriginalMicroPrice() { return originalMicroPrice; }
}
