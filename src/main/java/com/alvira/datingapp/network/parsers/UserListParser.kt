/*
 * Deserializes a content array into a List<User>; the TypeToken subclass tells Gson to build User
 * objects rather than generic maps.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.User
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class UserListParser : BaseParser<List<User>>() {

    private class UserListTypeToken : TypeToken<List<User>>()

    override fun parse(data: JsonElement): List<User> {
        val type = UserListTypeToken().type
        return Gson().fromJson(data, type)
    }
}
