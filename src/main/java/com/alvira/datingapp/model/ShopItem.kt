/*
 * Describes a shop item from JSON that may nest further ShopItems in items. title, description and
 * buttonText carry no serialized name.
 */
package com.alvira.datingapp.model

import com.alvira.datingapp.filters.ExtraOption
import com.google.gson.annotations.SerializedName

class ShopItem {

    @SerializedName("id")
    var id = 0

    @SerializedName("type")
    var type: ExtraOption? = null

    @SerializedName("price")
    var price = 0

    @SerializedName("freeItems")
    var freeItems = 0

    @SerializedName("activatedMins")
    var activatedMins = 0

    @SerializedName("img")
    var img = ""

    @SerializedName("items")
    val items: List<ShopItem> = emptyList()


    var title = ""
    var description = ""
    var buttonText = ""

    /**
     * Active while activatedMins is above zero, so 0 or a negative value means inactive.
     */
    val isActive: Boolean
        get() = activatedMins > 0

}
