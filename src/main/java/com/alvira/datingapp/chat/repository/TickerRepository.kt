/*
 * Requests the ticker batch from the server through execute and posts the resulting Ticker list to
 * the callback.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.network.request.GetTickerBatchRequest

class TickerRepository(context: Context) : BaseRepository(context) {

    fun getTickers(callback: ResultCallback<List<Ticker>>) {
        execute(GetTickerBatchRequest(context), callback)
    }
}
