/*
 * Sends a GET with no parameters of its own to the profile endpoint, and UserParser turns the
 * reply into one User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserParser

class GetProfileRequest(context: Context) : ApiRequest<User>(context, "GET", "/user/getProfile", UserParser())
