/*
 * Asks /chat/sync by GET, with the session, for what changed since lastUpdate, and parses the
 * answer into a NotificationSummary with UpdateDataParser.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.UpdateDataParser
import com.alvira.datingapp.payments.methods.NotificationSummary

class ChatSyncRequest(context: Context, lastUpdate: Long) : ApiRequest<NotificationSummary>(context, "GET", "/chat/sync", UpdateDataParser()) {

    init {
        this.addLong("lastUpdate", lastUpdate)
    }
}
