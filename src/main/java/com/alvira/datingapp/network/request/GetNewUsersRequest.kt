/*
 * Sends a GET with no parameters of its own to the new users stream endpoint, and the reply is
 * parsed into a list of User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserListParser

class GetNewUsersRequest(context: Context) : ApiRequest<List<User>>(context, "GET", "/stream/newUsers", UserListParser())
