/*
 * Stores coin packs, with upsert keyed on the pack's sku.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.filters.SaveResult

interface PurchasePackDao {
    fun insert(pack: CoinPack)

    fun update(pack: CoinPack): Int

    fun findByKey(key: String): CoinPack?

    fun upsert(pack: CoinPack): SaveResult {
        val existing = findByKey(pack.sku)
        if (existing == null) {
            insert(pack)
            return SaveResult.INSERTED
        }

        // The stored id is copied onto the incoming pack so update writes over the existing row.
        pack.id = existing.id
        update(pack)
        return SaveResult.UPDATED
    }
}
