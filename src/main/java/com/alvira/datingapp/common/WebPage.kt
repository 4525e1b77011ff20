/*
 * Maps each page of the website to its path and the string resource of its title.
 */
package com.alvira.datingapp.common

import android.content.Context
import androidx.annotation.StringRes
import com.appspartner.flirtme.R

/**
 * The app's pages on its website, shown in WebViewActivity under their title.
 */
enum class WebPage(private val path: String, @StringRes val titleResId: Int) {
    TERMS_OF_SERVICE("terms", R.string.terms_of_service),
    PRIVACY_POLICY("privacy", R.string.privacy_policy),
    FORGET_PASSWORD("forgotPassword", R.string.forgot_password),
    ABOUT("about", R.string.about),
    GUIDELINES("guidelines", R.string.guidelines),
    DELETE_USER("deleteAccount", R.string.delete_account),
    FAQ("faq", R.string.faq);

    /**
     * Joins the web_url resource and the path with one slash, so a resource that already ends in a
     * slash gives a double slash.
     */
    fun getUrl(context: Context): String = context.getString(R.string.web_url) + "/" + path
}
