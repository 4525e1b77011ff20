/*
 * Builds launch intents for push notifications and reads filter values from deep-link URIs.
 * createPendingIntent wraps a MainActivity intent that names the target screen and carries the
 * notification's string parameters. parseDeepLinkParams turns a link's query into a Bundle holding
 * only the known keys.
 */
package com.alvira.datingapp.views.editor

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alvira.datingapp.views.MainActivity
import com.alvira.datingapp.views.screens.Screen

class PushNotifications {
    companion object {
        fun createPendingIntent(
            context: Context,
            type: String,
            viewTarget: Screen,
            params: HashMap<String, String>
        ): PendingIntent {
            // Writes into the caller's map, so pushType is copied as an extra like the other
            // entries.
            params["pushType"] = type
            val intent: Intent = MainActivity.createIntent(context)
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and finishes any
            // activities already in it.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("target", viewTarget.toString())
            for (p in params.keys) {
                val value = params[p]
                // Null or empty values are skipped rather than sent as blank extras.
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra(p, value)
                }
            }
            // Extras do not make PendingIntents distinct, so with request code 0 and
            // FLAG_UPDATE_CURRENT, a later call for an equal intent replaces the extras of the
            // earlier one.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun parseDeepLinkParams(uri: Uri): Bundle {
            val bundle = Bundle()
            val queryParameterNames = uri.queryParameterNames
            if (queryParameterNames.contains("user_id")) {
                // user_id is the only renamed key and is stored as userId; the rest keep their
                // query names, and absent names are simply not put.
                bundle.putString("userId", uri.getQueryParameter("user_id"))
            }
            if (queryParameterNames.contains("gender")) {
                bundle.putString("gender", uri.getQueryParameter("gender"))
            }
            if (queryParameterNames.contains("city")) {
                bundle.putString("city", uri.getQueryParameter("city"))
            }
            if (queryParameterNames.contains("country")) {
                bundle.putString("country", uri.getQueryParameter("country"))
            }
            if (queryParameterNames.contains("age_from")) {
                val value = uri.getQueryParameter("age_from")
                // A non-numeric or empty "age_from" is left out.
                value?.toIntOrNull()?.let { bundle.putInt("age_from", it) }
            }
            if (queryParameterNames.contains("age_to")) {
                val value = uri.getQueryParameter("age_to")
                value?.toIntOrNull()?.let { bundle.putInt("age_to", it) }
            }
            return bundle
        }
    }
}
