/*
 * Callbacks for a delivered purchase and for the end of a restore.
 */
package com.alvira.datingapp.billing

import com.alvira.datingapp.model.Purchase2

interface PurchaseEventListener {
    fun onRestoreComplete()
    fun onPurchased(purchase: Purchase2)
}
