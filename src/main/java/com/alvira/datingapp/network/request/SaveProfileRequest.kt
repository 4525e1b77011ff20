/*
 * Saves the editable profile with a POST. Text fields go as strings and coded attributes such as
 * smoker or height go as ints. The interests and language collections are each serialized to JSON
 * text with Gson. UserParser returns the saved User.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import android.text.TextUtils
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserParser
import com.alvira.datingapp.util.CryptUtils
import com.google.gson.Gson

class SaveProfileRequest(context: Context, user: User) : ApiRequest<User>(context, "POST", "/user/saveProfile", UserParser()) {

    init {
        this.addString("email", user.email)
        this.addString("username", user.name)
        this.addString("birthday", user.birthday)
        // A null aboutMe is sent as an empty string, so the parameter is always present.
        this.addString("aboutMe", user.profile.aboutMe ?: "")
        this.addInt("gender", user.profile.gender)
        // The whole collection goes as one JSON string parameter rather than as repeated keys, so
        // the server must decode it as JSON.
        this.addString("interests", Gson().toJson(user.profile.interests))
        this.addString("language", Gson().toJson(user.profile.language))
        this.addInt("relationship", user.profile.relationship)
        this.addInt("smoker", user.profile.smoker)
        this.addInt("height", user.profile.height)
        this.addInt("childs", user.profile.childs)
        this.addInt("figure", user.profile.figure)
        this.addInt("alcoholic", user.profile.alcoholic)
        this.addInt("qualification", user.profile.qualification)
        this.addInt("occupation", user.profile.occupation)
        if (!TextUtils.isEmpty(user.avatar)) {
            this.addString("newPassword", CryptUtils.encryptMd5(user.avatar))
            if (user.hasPassword && !TextUtils.isEmpty(user.pushToken)) {
                this.addString("password", CryptUtils.encryptMd5(user.pushToken))
            }
        }
    }
}
