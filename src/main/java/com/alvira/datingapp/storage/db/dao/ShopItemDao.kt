/*
 * Clears, bulk-saves and reads shop items, by id or filtered by an optional scope.
 */
package com.alvira.datingapp.storage.db.dao

import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.filters.ExtraOption

interface ShopItemDao {
    fun clear()

    fun findById(id: Int): ShopItem?

    fun listFiltered(scope: ExtraOption?): List<ShopItem>

    fun saveAll(items: List<ShopItem>)
}
