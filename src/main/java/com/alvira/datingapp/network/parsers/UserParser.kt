/*
 * Maps a single content object onto User through Gson's field-name matching.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.User
import com.google.gson.Gson
import com.google.gson.JsonElement

class UserParser : BaseParser<User>() {
    override fun parse(data: JsonElement): User {
        return Gson().fromJson(data, User::class.java)
    }
}
