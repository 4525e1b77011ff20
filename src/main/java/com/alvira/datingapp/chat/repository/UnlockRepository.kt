/*
 * Keeps the shop of unlockable extras in the local database and buys items from it. saveItems
 * replaces the stored items with the priced leaves that flattenItems pulls out of the nested tree,
 * and getItemsByType reads them back filtered by ExtraOption. purchaseItem checks the current
 * user's free allowance or coin balance locally, sends the purchase, and writes the server's coin
 * count and boost end time into the stored user.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.network.request.ApiRequest
import com.alvira.datingapp.network.request.PurchaseItemRequest
import com.alvira.datingapp.payments.methods.ActiveBoost
import com.alvira.datingapp.storage.db.AppDatabase

class UnlockRepository(context: Context) : BaseRepository(context) {

    // Collects the priced leaf items of the tree; leaves without a type inherit the parent's type
    private fun flattenItems(items: List<ShopItem>, parent: ShopItem? = null): List<ShopItem> {
        val result = ArrayList<ShopItem>()
        for (item in items) {
            // Example: a group of type GHOST holds a leaf priced 5 with no type and a leaf priced
            // 0. The first leaf is kept with type GHOST. The second is dropped because it is
            // neither priced nor a group. A priced item that has children counts as a group, so
            // only its children are considered.
            if (item.price > 0 && item.items.isEmpty()) {
                if (item.type == null && parent != null) {
                    // This mutates the passed-in item, so the caller's list also sees the
                    // inherited type. Only the direct parent is consulted; if its type is null
                    // too, the leaf is dropped below.
                    item.type = parent.type
                }
                if (item.type != null) {
                    result.add(item)
                }
            } else if (item.items.isNotEmpty()) {
                result.addAll(flattenItems(item.items, item))
            }
        }
        return result
    }

    fun purchaseItem(item: ShopItem, callback: ResultCallback<ActiveBoost>) {
        if (item.isActive) {
            runInBackground {
                val userRepository = UserRepository(context)
                val user = userRepository.getCurrentUser()
                // The check short-circuits: when consumeFreeItem returns true, the coin balance is
                // not compared. Example: price 50, 30 coins and no free item posts
                // NOT_ENOUGH_COINS without a network call.
                if (user!!.consumeFreeItem(item) || user.coinsCount >= item.price) {
                    ApiRequest.send(PurchaseItemRequest(context, item), object : ApiCallback<ActiveBoost> {
                        override fun onSuccess(result: ActiveBoost) {
                            // Takes the balance reported by the server instead of subtracting the
                            // price locally.
                            user.coinsCount = result.coinCount
                            // Only GHOST and ICEBREAKER store an end time on the user; other types
                            // change only the coin count.
                            if (result.type == ExtraOption.GHOST) {
                                user.ghost = result.end
                            } else if (result.type == ExtraOption.ICEBREAKER) {
                                user.icebreaker = result.end
                            }
                            // The user is saved before the result is posted, so a callback that
                            // reloads the user sees the new balance.
                            userRepository.saveUserLocally(user)
                            callback.postResult(result)
                        }

                        override fun onErrorCodes(errorCodes: List<Int>) {
                            callback.postErrorCodes(errorCodes)
                        }

                        override fun onError(e: Exception) {
                            callback.postException(e)
                        }
                    })
                } else {
                    callback.postErrorCodes(listOf(ApiErrorCode.NOT_ENOUGH_COINS.errorNumber))
                }
            }
        }
    }

    fun getItemsByType(type: ExtraOption, callback: ResultCallback<List<ShopItem>>) {
        runInBackground {
            val shopItemDao = AppDatabase.getDatabase(context).getShopItemDao()
            callback.postResult(shopItemDao.listFiltered(type))
        }
    }

    fun saveItems(original: List<ShopItem>) {
        runInBackground {
            val unlockDao = AppDatabase.getDatabase(context).getShopItemDao()
            // Clearing first means items missing from the new list do not survive from an earlier
            // save.
            unlockDao.clear()
            unlockDao.saveAll(flattenItems(original))
        }
    }
}
