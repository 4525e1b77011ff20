/*
 * Starts outgoing intents: an invite share sheet, the system app-details screen, and support and
 * report emails. The two email paths build an address by substituting the app name into a
 * template, then hand a callback to UserRepository.loadUser. Each callback override calls
 * sendEmail, which opens a mailto chooser. The subject carries no user data in onStart and the
 * loaded user's email and name in onFirstResult. A separate helper derives notification ids from
 * the clock.
 */
package com.alvira.datingapp.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import com.appspartner.flirtme.R
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.model.User

class ShareActions {
    companion object {

        fun shareInvite(context: Context) {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND

                // replace swaps every occurrence of the placeholder, not just the first, in each
                // of the three strings built here.
                val subjectText =
                    context.getString(R.string.invite_new_friends_subject)
                        .replace(
                            context.getString(R.string.placeholder_app_name),
                            context.getString(R.string.app_name)
                        )
                // The body is the invite text, one space, then the invite link, so receiving apps
                // get the link inside EXTRA_TEXT.
                val contentText =
                    context.getString(R.string.invite_new_friends_text)
                        .replace(
                            context.getString(R.string.placeholder_app_name),
                            context.getString(R.string.app_name)
                        )
                        .plus(" ").plus(
                            context.getString(R.string.invite_new_friends_url)
                                .replace(
                                    context.getString(R.string.placeholder_app_name),
                                    context.getString(R.string.app_name)
                                )
                        )

                putExtra(Intent.EXTRA_TEXT, contentText)
                putExtra(Intent.EXTRA_SUBJECT, subjectText)

                // The text/plain type puts every app that accepts plain-text shares into the
                // chooser.
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(
                sendIntent, context.getString(R.string.invite_new_friends_title)
            )

            context.startActivity(shareIntent)
        }

        fun openAppSettings(context: Context) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI names a fixed package rather than context.packageName, so the
                // details screen shown is that package's.
                data = Uri.fromParts("package", "com.appspartner.flirtme", null)
            }
            context.startActivity(intent)
        }

        fun sendEmail(context: Context, email: String, title: String, subject: String) {
            // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mailto links,
            // unlike the ACTION_SEND used for invites.
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            sendIntent.data = Uri.parse("mailto:".plus(email))
            // An empty subject adds no extra; this is how the support callback's onStart sends a
            // mail with no subject.
            if (!TextUtils.isEmpty(subject)) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            val shareIntent = Intent.createChooser(sendIntent, title)
            context.startActivity(shareIntent)
        }

        fun contactSupport(context: Context) {
            val email =
                "support@%APP_NAME%.com".replace(
                    context.getString(R.string.placeholder_app_name),
                    context.getString(R.string.app_name)
                )
            // The repository decides when and whether the callback's methods run; this method only
            // starts the load and returns.
            val userRepository = UserRepository(context)
            userRepository.loadUser(SupportMailCallback(context, email))
        }

        fun reportUser(context: Context, user: User) {
            val title = context.getString(R.string.report_user)
            val email =
                "violation@%APP_NAME%.com".replace(
                    context.getString(R.string.placeholder_app_name),
                    context.getString(R.string.app_name)
                )
            val userRepository = UserRepository(context)
            userRepository.loadUser(ReportUserCallback(context, email, title, user))
        }

        /**
         * The mask keeps values in 0..268435455, so ids repeat every 268435456 ms (about 74.6
         * hours), and two calls in the same millisecond get the same id.
         */
        fun newNotificationId(): Int {
            val time = System.currentTimeMillis()
            // Keep only the low 28 bits so the id fits into an Int
            return (time and 0xfffffffL).toInt()
        }

        /**
         * Keeps the given context for as long as the repository holds this callback, and starts
         * the chooser from it whenever one of its methods fires.
         */
        class SupportMailCallback(
            private val context: Context, private val email: String
        ) : ResultCallback<User>() {

            override fun onStart() {
                val title = context.getString(R.string.support_mail_intent_title)
                sendEmail(
                    context, email, title, ""
                )
            }

            override fun onFirstResult(data: User) {
                val title = context.getString(R.string.support_mail_intent_title)
                sendEmail(
                    context, email, title, "Email: ".plus(data.email).plus(" Username: ")
                        .plus(data.name)
                )
            }
        }

        /**
         * Every subject starts with the report title and the reported user's name. onFirstResult
         * then appends the reporter's email and name, taken from the loaded user.
         */
        class ReportUserCallback(
            private val context: Context,
            private val email: String,
            private val title: String,
            private val reportedUser: User
        ) : ResultCallback<User>() {

            override fun onStart() {
                sendEmail(
                    context, email, title, "${title} ${reportedUser.name}"
                )
            }

            override fun onFirstResult(data: User) {
                sendEmail(
                    context,
                    email,
                    title,
                    "$title ${reportedUser.name} (${context.getString(R.string.reported_user_by)} Email: ${data.email} Username: ${data.name})"
                )
            }
        }
    }

}
