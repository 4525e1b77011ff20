/*
 * Holds one coin pack whose annotated fields Gson fills from JSON, with defaults such as currency
 * EUR and viewInfo "0" when a key is absent.
 */
package com.alvira.datingapp.model

import com.android.billingclient.api.SkuDetails
import com.google.gson.annotations.SerializedName

class CoinPack {

    @SerializedName("id")
    var id = 0

    @SerializedName("price")
    var price = 0.0

    @SerializedName("numCoins")
    var numCoins = 0

    /** The store's name for the pack. */
    var title = ""

    @SerializedName("defaultCoins")
    var defaultCoins = 0

    /**
     * Null until a store SKU record is attached, and nothing here ties it to sku.
     */
    var skuDetails: SkuDetails? = null
    var active = false

    @SerializedName("sku")
    var sku = ""

    @SerializedName("view_info")
    var viewInfo = "0"

    @SerializedName("currency")
    var currency = "EUR"

    @SerializedName("adjustToken")
    var adjustToken = ""

    // Accepts a SKU but stores nothing
    fun checkSku(sku: String) {}

}
