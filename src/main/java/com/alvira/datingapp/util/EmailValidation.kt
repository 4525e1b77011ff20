/*
 * Checks whether a whole string matches Android's built-in email address pattern.
 */
package com.alvira.datingapp.util

import android.util.Patterns

class EmailValidation {

    companion object {
        fun isValidEmail(email: String) =
                Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
