/*
 * Buys one shop item by POSTing its id to /shop/purchaseItem, and parses the answer into an
 * ActiveBoost.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.network.parsers.ActiveBoostParser
import com.alvira.datingapp.payments.methods.ActiveBoost

class PurchaseItemRequest(context: Context, item: ShopItem) : ApiRequest<ActiveBoost>(context, "POST", "/shop/purchaseItem", ActiveBoostParser()) {

    init {
        this.addInt("shopItemId", item.id)
    }
}
