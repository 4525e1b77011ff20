package com.alvira.datingapp.util

import java.security.MessageDigest

class CryptUtils {
    companion object {
        /**
         * Lower-case hex MD5 of the UTF-8 bytes; null counts as the empty string.
         */
        fun encryptMd5(value: String?): String {
            val digest = MessageDigest.getInstance("MD5").digest((value ?: "").toByteArray(Charsets.UTF_8))
            // %02x keeps each byte at two digits, for example 0x0a gives "0a", so the result is
            // always 32 characters.
            return digest.joinToString("") { String.format("%02x", it) }
        }
    }
}
