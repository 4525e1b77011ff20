/*
 * Builds the GET for the newConnect auth endpoint, which returns a User. The constructor adds the
 * shared device parameters and the loginType, so every instance carries them. Callers then add the
 * fields for their flow through the setters before sending: a token, email and password
 * credentials, full registration data, or the GoogleOneTap subType. Each password is MD5-hashed
 * through CryptUtils before it is added.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.account.login.LoginType
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.parsers.UserParser
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.util.CryptUtils

class NewConnectRequest(context: Context, private var connectType: LoginType) : ApiRequest<User>(context, "GET", "/auth/newConnect", UserParser(), false) {

    init {
        // The DeviceInfo held in AppState supplies the optional token and advertising fields that
        // populateCommonParams adds.
        val client = AppState.get(context).client
        RegisterDeviceRequest.populateCommonParams(context, client, this)
        this.addString("loginType", connectType.type)
    }

    fun setGoogleOneTapSubType() {
        this.addString("subType", "GoogleOneTap")
    }

    fun setToken(token: String) {
        this.addString("token", token)
    }

    fun setCredentials(email: String, password: String) {
        this.addString("ident", email)
        this.addString("password", CryptUtils.encryptMd5(password))
    }

    fun setRegistrationData(email: String, password: String, username: String, gender: Gender, birthday: String?) {
        this.addString("email", email)
        this.addString("password", CryptUtils.encryptMd5(password))
        this.addString("username", username)
        this.addInt("gender", gender.id)
        this.addString("birthday", birthday)
    }
}
