/*
 * Unwraps a backend response envelope and hands its payload to a subclass. parseResponse first
 * starts a background thread for any "p" piggyback object. It then throws ApiErrorException if an
 * "e" key exists, and otherwise passes d.content to the subclass's parse. The piggyback thread
 * runs apart from the returned result, so its writes to UnlockRepository and AppState may land
 * before or after the caller uses the parsed value.
 */
package com.alvira.datingapp.network.parsers

import android.content.Context
import android.util.Log
import com.alvira.datingapp.chat.repository.UnlockRepository
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.network.ApiErrorException
import com.alvira.datingapp.state.AppState
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

abstract class BaseParser<T> {


    // Returns the data object if no errors were found
    @Throws(ApiErrorException::class)
    fun parseResponse(context: Context, json: JsonObject): T {

        // This check runs before the "e" check, so piggyback data is applied even when the
        // response carries errors.
        if (json.has("p") && !json.get("p").isJsonNull) {
            processPiggyback(context, json.get("p").asJsonObject)
        }

        // The presence of "e" alone decides the throw, whatever "d" holds.
        if (json.has("e")) {
            // Example content: {"e":[3]}
            val errorCodes: Array<Int> =
                Gson().fromJson(json.get("e"), Array<Int>::class.java)
            throw ApiErrorException(
                errorCodes.toList()
            )
        }

        // Expects "d" to be an object with a "content" member; content may be any JSON kind, and
        // each subclass decides how to read it.
        return parse(json.get("d").asJsonObject.get("content"))
    }


    // Takes only the data object
    protected abstract fun parse(data: JsonElement): T

    private fun processPiggyback(context: Context, json: JsonObject) {
        if (json.isJsonNull) {
            return
        }
        // A new thread is started per response, so parseResponse returns without waiting for these
        // writes.
        Thread(PiggybackRunnable(json, context)).start()
    }

    private class PiggybackRunnable(
        private val json: JsonObject,
        private val context: Context
    ) : Runnable {
        override fun run() {

            // Each field has its own try, so a malformed value skips only that field and the later
            // fields still apply.
            try {
                if (json.has("shopItems") && json.get("shopItems").isJsonArray) {
                    // The TypeToken subclass keeps List<ShopItem> at runtime, so Gson builds
                    // ShopItem elements rather than generic maps.
                    val type = PiggybackShopItemTypeToken().type

                    UnlockRepository(context).saveItems(
                        Gson().fromJson(json.get("shopItems").asJsonArray, type)
                    )
                }
            } catch (e: Exception) {
                Log.e("Piggybacking", e.toString())
            }

            val appState = AppState.get(context)
            // Records whether any count was set, so reloadCounts runs at most once, after all
            // three fields are stored; for example, profileVisitors 2 and newMessageCount 5 give
            // two setter calls and one reload.
            var shouldReloadCounts = false

            try {
                if (json.has("viewSettings") && !json.get("viewSettings").isJsonNull)
                    appState.saveViewSettings(
                        Gson().fromJson(
                            json.get("viewSettings").asJsonObject,
                            AppFeatures::class.java
                        )
                    )
            } catch (e: Exception) {
                Log.e("Piggybacking", e.toString())
            }

            try {
                if (json.has("profileVisitors") && !json.get("profileVisitors").isJsonNull) {
                    // asInt throws on a non-numeric value such as "abc"; the flag is set only
                    // after the assignment succeeds.
                    appState.countManager.visitCount = json.get("profileVisitors").asInt
                    shouldReloadCounts = true
                }
            } catch (e: Exception) {
                Log.e("Piggybacking", e.toString())
            }

            try {
                if (json.has("matchMeCount") && !json.get("matchMeCount").isJsonNull) {
                    appState.countManager.likesCount = json.get("matchMeCount").asInt
                    shouldReloadCounts = true
                }
            } catch (e: Exception) {
                Log.e("Piggybacking", e.toString())
            }

            try {
                if (json.has("newMessageCount") && !json.get("newMessageCount").isJsonNull) {
                    appState.countManager.messageCount = json.get("newMessageCount").asInt
                    shouldReloadCounts = true
                }
            } catch (e: Exception) {
                Log.e("Piggybacking", e.toString())
            }

            if (shouldReloadCounts) {
                appState.countManager.reloadCounts(context)
            }
        }

        private class PiggybackShopItemTypeToken : TypeToken<List<ShopItem>>()
    }
}
