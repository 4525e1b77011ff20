/*
 * Tells /user/setWatched which tab was watched, by the enum constant's name, and for which user. A
 * null foreignUserId is left out of the form.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.badge.ListTab
import com.alvira.datingapp.network.parsers.BooleanParser

class WatchedUpdateRequest(context: Context, tab: ListTab, foreignUserId: String?) : ApiRequest<Boolean>(context, "POST", "/user/setWatched", BooleanParser()) {

    init {
        this.addString("tab", tab.name)
        this.addString("foreignUserId", foreignUserId)
    }
}
