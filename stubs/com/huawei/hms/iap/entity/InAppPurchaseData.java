/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store describes it in JSON. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getProductId() { return json.optString("productId"); }
    public long getPrice() { return json.optLong("price"); }
    public String getCurrency() { return json.optString("currency"); }
}
