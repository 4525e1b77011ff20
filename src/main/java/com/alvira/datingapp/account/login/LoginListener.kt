/*
 * Callback through which login providers report failure, or a connection with an id, password or
 * token.
 */
package com.alvira.datingapp.account.login

interface LoginListener {
    fun onLoginFailed()
    fun onConnect(id: String?, password: String?, token: String?, rememberMe: Boolean = false)
}
