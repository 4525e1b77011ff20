/*
 * Sends a GET with no parameters of its own for a ticker batch, and TickerResponseParser turns the
 * reply into a list of Ticker.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.network.parsers.TickerResponseParser

class GetTickerBatchRequest(context: Context) : ApiRequest<List<Ticker>>(context, "GET", "/stream/getTickerBatch", TickerResponseParser())
