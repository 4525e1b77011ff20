/*
 * Searches locations by free text with a GET that caps results at a fixed limit of 5, and parses
 * the reply into a list of Location.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.Location
import com.alvira.datingapp.network.parsers.LocationListParser

class SearchLocationRequest(context: Context, search: String) : ApiRequest<List<Location>>(context, "GET", "/location/searchLocation", LocationListParser()) {

    init {
        this.addString("search", search)
        this.addInt("limit", 5)
    }
}
