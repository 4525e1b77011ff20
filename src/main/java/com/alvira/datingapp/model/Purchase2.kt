/*
 * Records one store purchase, with status starting at -1.
 */
package com.alvira.datingapp.model

import org.json.JSONObject

class Purchase2 {

    var price = 0.0
    var store = "google"
    var purchaseToken = ""
    var productId = ""
    var purchaseData = ""
    var productType = ""
    var packageName = ""
    var developerPayload = ""

    var status = -1
    /**
     * Parsed anew on each read. For store "google" it returns orderId from purchaseData, which
     * must be valid JSON or JSONObject throws, and any other store gives null.
     */
    val orderId: String?
        get() {
            if (store == "google") {
                val jsonObject = JSONObject(purchaseData)
                if (jsonObject.has("orderId")) {
                    return jsonObject["orderId"].toString()
                }
            }
            return null
        }

}
