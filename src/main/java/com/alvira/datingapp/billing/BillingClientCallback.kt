/*
 * Receives the outcome of connecting a BillingClient: a ready client, or unavailability.
 */
package com.alvira.datingapp.billing

import com.android.billingclient.api.BillingClient

internal interface BillingClientCallback {
    fun onReady(client: BillingClient)
    fun onUnavailable()
}
