/*
 * Describes a payment provider by type, name and image.
 */
package com.alvira.datingapp.payments.methods

import com.google.gson.annotations.SerializedName

class PaymentMethod {
    /**
     * A bare PaymentMethod() starts with the same type and name that createGoogle sets.
     */
    @SerializedName("type")
    var type = "google"
    @SerializedName("image")
    val image: String = ""
    @SerializedName("name")
    var name = "Google Play"

    companion object {
        fun createGoogle(): PaymentMethod {
            val res =
                PaymentMethod()
            res.name = "Google Play"
            res.type = "google"
            return res
        }

        fun createHuawei(): PaymentMethod {
            val res =
                PaymentMethod()
            res.name = "Huawai"
            res.type = "huawai"
            return res
        }
    }

    /**
     * isGoogle and isHuawei compare type against the exact strings that the factory methods set,
     * so createHuawei yields isHuawei true.
     */
    val isGoogle: Boolean
        get() = "google" == type
    val isHuawei: Boolean
        get() = "huawai" == type
}
