/*
 * Builds the terms-consent sentence with two tappable links, and converts a JSONObject into a
 * string map. buildTermsText fills the link names into the sentence template, then finds them
 * again by their text to place a ClickableSpan on each. The two span classes open WebViewActivity
 * on the matching page and draw their text underlined.
 */
package com.alvira.datingapp.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.appspartner.flirtme.R
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.views.WebViewActivity
import org.json.JSONObject

class TermsText {
    companion object {
        fun buildTermsText(context: Context): SpannableString {
            val terms = context.getString(R.string.confirm_read_terms)
            val linkTerms = context.getString(R.string.terms_of_service)
            val linkPrivacy = context.getString(R.string.privacy_policy)
            // The template must contain both :linkTerms and :linkPrivacy. If either link text is
            // missing from the result, indexOf gives -1 and setSpan rejects the range.
            val txt = terms

                .replace(":linkTerms", linkTerms).replace(":linkPrivacy", linkPrivacy)

            val termsSpannableString = SpannableString(txt)
            // Each span goes on the first occurrence only; if the link text also appears earlier
            // in the sentence, the span lands there.
            termsSpannableString.setSpan(
                TermsLinkSpan(context),
                txt.indexOf(linkTerms),
                txt.indexOf(linkTerms).plus(linkTerms.length),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            termsSpannableString.setSpan(
                PrivacyLinkSpan(context),
                txt.indexOf(linkPrivacy),
                txt.indexOf(linkPrivacy).plus(linkPrivacy.length),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return termsSpannableString
        }

        fun jsonToMap(obj: JSONObject): Map<String, String> {
            val retMap: MutableMap<String, String> = HashMap()
            val keysItr: Iterator<*> = obj.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next() as String
                // Every value is converted with toString, so numbers, booleans, nested objects and
                // arrays all become their text form. For example, 5 becomes '5' and
                // JSONObject.NULL becomes 'null'.
                val value = obj.get(key).toString()
                retMap.put(key, value)
            }
            return retMap
        }

        class TermsLinkSpan(private val context: Context) : ClickableSpan() {
            override fun onClick(textView: View) {
                WebViewActivity.Launcher.start(context, WebPage.TERMS_OF_SERVICE)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super sets the link color from the paint; the underline is then switched on
                // explicitly.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }


        class PrivacyLinkSpan(private val context: Context) : ClickableSpan() {
            override fun onClick(textView: View) {
                WebViewActivity.Launcher.start(context, WebPage.PRIVACY_POLICY)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
    }
}
