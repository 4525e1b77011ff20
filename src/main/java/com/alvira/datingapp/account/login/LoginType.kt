/*
 * Login methods, each paired with the lowercase string held in type.
 */
package com.alvira.datingapp.account.login

enum class LoginType(val type: String) {
    REGISTER("register"),
    LOGIN("login"),
    GOOGLE("google"),
    FACBEOOK("facebook"),
    PAYPAL("paypal")

}
