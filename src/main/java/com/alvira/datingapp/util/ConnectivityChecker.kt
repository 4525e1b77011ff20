package com.alvira.datingapp.util

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityChecker {
    /** A payment is only started while the device is online, so the store result can be verified. */
    object PurchaseGate {
        fun canPurchase(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null without a network, and the == true check turns that into
            // false.
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
