/*
 * Sends a GET with no parameters of its own to the hotspots stream endpoint, and CountryListParser
 * turns the reply into a list of Country.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.Country
import com.alvira.datingapp.network.parsers.CountryListParser

class GetHotspotsRequest(context: Context) : ApiRequest<List<Country>>(context, "GET", "/stream/hotspots", CountryListParser())
