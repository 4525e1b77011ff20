package com.alvira.datingapp.network.parsers

import android.util.Log
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.views.screens.Screen
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class TickerResponseParser : BaseParser<List<Ticker>>() {
    private class TickerListTypeToken : TypeToken<List<Ticker>>()

    override fun parse(data: JsonElement): List<Ticker> {
        val type = TickerListTypeToken().type
        val parsedData: List<Ticker> = Gson().fromJson(data, type)

        // tickers without a parsed type fall back to STREAM unless the raw entry has a "type" key
        try {
            // Index i in the parsed list is assumed to match index i in the raw array, which is
            // checked only when data is an array.
            for (i in parsedData.indices) {
                if (parsedData[i].type == null) {
                    if (!data.isJsonArray || //check if not an array
                        !data.asJsonArray.get(i).isJsonObject ||
                        // check if the entry has a type
                        !data.asJsonArray.get(i).asJsonObject.has("type")
                    ) {
                        // if the response does not contain a type, set it to STREAM
                        parsedData[i].type = Screen.STREAM
                    } else {
                        parsedData[i].type = Screen.fromKey(
                            data.asJsonArray.get(i).asJsonObject.get("type").asString
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // One try wraps the whole loop, so the first failure stops the remaining entries, but
            // the list is still returned.
            Log.e("TickerresponseHandler", "Fuck you old backend :)$e")
        }

        return parsedData
    }
}
