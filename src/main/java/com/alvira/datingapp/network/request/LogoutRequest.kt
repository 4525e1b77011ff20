/*
 * Sends a POST with no parameters of its own to the logout endpoint, and parses the reply as a
 * Boolean.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.BooleanParser

class LogoutRequest(context: Context) : ApiRequest<Boolean>(context, "POST", "/auth/logout", BooleanParser()) {
}
