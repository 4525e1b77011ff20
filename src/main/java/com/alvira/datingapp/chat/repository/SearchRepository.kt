/*
 * Sends the search string to the server as a SearchLocationRequest through execute and posts the
 * matching Location list to the callback.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.model.Location
import com.alvira.datingapp.network.request.SearchLocationRequest

class SearchRepository(context: Context) : BaseRepository(context) {

    fun searchLocations(search: String, callback: ResultCallback<List<Location>>) {
        execute(SearchLocationRequest(context, search), callback)
    }
}
