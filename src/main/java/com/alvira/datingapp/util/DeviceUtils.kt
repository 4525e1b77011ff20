/*
 * Device and app identity helpers: a time-based id string, the device's ANDROID_ID setting, and
 * hex fingerprints of an installed package's signing certificate. getSignatureFingerprints calls
 * getSignatureHash twice with different digest algorithm names and joins the two results on
 * separate lines.
 */
package com.alvira.datingapp.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import java.security.MessageDigest

class DeviceUtils {
    companion object {

        fun generateId(): String {
            // Ids made within the same millisecond are identical; for example, two calls at 1000
            // ms both give ID-1000.
            return "ID-" + System.currentTimeMillis();
        }

        @SuppressLint("HardwareIds")
        fun getAndroidId(context: Context): String {
            val androidId: String = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            return androidId
        }

        fun getSignatureFingerprints(context: Context): String {
            return "SHA1: ${getSignatureHash(
                context,
                "SHA"
            )}\nMD5:${getSignatureHash(
                context,
                "MD5"
            )}"
        }

        fun getSignatureHash(context: Context, key: String): String {
            try {
                // The package looked up is the fixed name below, not context.packageName.
                val info =
                    context.packageManager.getPackageInfo(
                        "com.appspartner.flirtme",
                        PackageManager.GET_SIGNATURES
                    )
                // Only the first signature is hashed, because the loop returns after one pass. An
                // empty array, or any exception thrown on the way, falls through to the empty
                // string.
                for (signature in info.signatures) {
                    val md: MessageDigest = MessageDigest.getInstance(key)
                    md.update(signature.toByteArray())
                    val digest = md.digest()
                    val toRet = StringBuilder()
                    for (i in digest.indices) {
                        if (i != 0) toRet.append(":")
                        // Masking with 0xff turns the signed byte into 0..255, and the padding
                        // keeps two digits per byte. Byte -1 becomes ff and byte 10 becomes 0a,
                        // giving ff:0a.
                        val b = digest[i].toInt() and 0xff
                        val hex = Integer.toHexString(b)
                        if (hex.length == 1) toRet.append("0")
                        toRet.append(hex)
                    }
                    return toRet.toString()
                }
            } catch (e: Exception) {
            }
            return ""
        }
    }
}
