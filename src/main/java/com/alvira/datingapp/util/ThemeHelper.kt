/*
 * Picks and applies the activity theme from the client's view settings, and builds two visual
 * pieces: a bitmap snapshot of a view and a styled age-range label. applyTheme reads the settings
 * from AppState and resolves a style resource through getThemeStyle. For colored themes only, it
 * also paints the window background and status bar. buildAgeRangeText reads the same settings to
 * choose a light or dark base text color.
 */
package com.alvira.datingapp.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.SplashActivity

class ThemeHelper {
    companion object {

        /**
         * Measures without limits, then lays out at the origin and draws into a bitmap of exactly
         * the measured size.
         */
        fun toBitmap(v: View): Bitmap {
            v.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // createBitmap rejects a width or height of 0, so a view that measures empty makes
            // this throw. At 4 bytes per pixel, a 100 by 50 view takes 20000 bytes.
            val b = Bitmap.createBitmap(
                v.measuredWidth,
                v.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(b)
            v.layout(
                0, 0, v.measuredWidth, v.measuredHeight
            )
            v.draw(canvas)
            return b
        }

        fun buildAgeRangeText(context: Context, fromAge: Int, toAge: Int): SpannableStringBuilder {
            val settings = AppState.get(context).client.viewSettings
            // A dark setting selects the light text color; otherwise the dark text color is used.
            val textColorRes =
                if (settings.isDark) R.color.text_light else R.color.text_dark

            val textColor = ContextCompat.getColor(
                context,
                textColorRes
            )

            val spannableStringBuilder = SpannableStringBuilder()
            val fromColor =
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary))
            // Each range gets its own span object, because setting the same span instance again on
            // a Spannable moves it instead of adding a second one.
            val toColor =
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary))
            val commonColor = ForegroundColorSpan(textColor)
            val fromSize = StyleSpan(Typeface.BOLD)
            val toSize = StyleSpan(Typeface.BOLD)
            val placeholderFrom =
                context.resources.getString(R.string.placeholder_from_age)
            val placeholderTo =
                context.resources.getString(R.string.placeholder_to_age)
            val ageTitle = context.resources.getString(R.string.filter_age_title)
            // startFrom is taken from the raw template, but startTo from the text after the
            // from-age swap. Both offsets line up with the final string only when the from
            // placeholder comes before the to placeholder.
            val startFrom = ageTitle.indexOf(placeholderFrom)
            // Every occurrence of a placeholder is replaced, but only the first one gets a span. A
            // missing placeholder gives index -1, which makes setSpan fail.
            val replacementFrom =
                ageTitle.replace(placeholderFrom, fromAge.toString())
            val startTo = replacementFrom.indexOf(placeholderTo)
            val replacementTo =
                replacementFrom.replace(placeholderTo, toAge.toString())

            spannableStringBuilder.append(replacementTo)
            // The base color covers the whole text; the primary-color spans added after it cover
            // just the age digits.
            spannableStringBuilder.setSpan(
                commonColor,
                0,
                replacementTo.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // For fromAge 18 at startFrom 5, the colored bold range is 5 to 7, which is two
            // characters; a toAge of 100 gives a three-character range.
            spannableStringBuilder.setSpan(
                fromColor,
                startFrom,
                startFrom + fromAge.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                fromSize,
                startFrom,
                startFrom + fromAge.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                toColor,
                startTo,
                startTo + toAge.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                toSize,
                startTo,
                startTo + toAge.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannableStringBuilder
        }

        /**
         * applyDark sets isDark on the passed settings object itself, so the change stays visible
         * to every later reader of that same object.
         */
        fun getThemeStyle(settings: AppFeatures, applyDark: Boolean = false): Int {
            if (applyDark) settings.isDark = true

            // Dark combinations are tested first. style and rounded are compared case-sensitively,
            // which maps 24 combinations: dark or light, three styles, four roundings. For
            // example, dark, colored and small gives Dark_Colored_Round_Small, while the same
            // values with isDark false give Colored_Round_Small.
            if (settings.isDark && settings.style == "clear" && settings.rounded == "none") {
                return R.style.Dark_Clear
            } else if (settings.isDark && settings.style == "clear" && settings.rounded == "small") {
                return R.style.Dark_Clear_Round_Small
            } else if (settings.isDark && settings.style == "clear" && settings.rounded == "middle") {
                return R.style.Dark_Clear_Round_Middle
            } else if (settings.isDark && settings.style == "clear" && settings.rounded == "strong") {
                return R.style.Dark_Clear_Round_Strong
            } else if (settings.isDark && settings.style == "colored" && settings.rounded == "none") {
                return R.style.Dark_Colored
            } else if (settings.isDark && settings.style == "colored" && settings.rounded == "small") {
                return R.style.Dark_Colored_Round_Small
            } else if (settings.isDark && settings.style == "colored" && settings.rounded == "middle") {
                return R.style.Dark_Colored_Round_Middle
            } else if (settings.isDark && settings.style == "colored" && settings.rounded == "strong") {
                return R.style.Dark_Colored_Round_Strong
            } else if (settings.isDark && settings.style == "gradient" && settings.rounded == "none") {
                return R.style.Dark_Gradient
            } else if (settings.isDark && settings.style == "gradient" && settings.rounded == "small") {
                return R.style.Dark_Gradient_Round_Small
            } else if (settings.isDark && settings.style == "gradient" && settings.rounded == "middle") {
                return R.style.Dark_Gradient_Round_Middle
            } else if (settings.isDark && settings.style == "gradient" && settings.rounded == "strong") {
                return R.style.Dark_Gradient_Round_Strong
            } else if (settings.style == "clear" && settings.rounded == "none") {
                return R.style.Clear
            } else if (settings.style == "clear" && settings.rounded == "small") {
                return R.style.Clear_Round_Small
            } else if (settings.style == "clear" && settings.rounded == "middle") {
                return R.style.Clear_Round_Middle
            } else if (settings.style == "clear" && settings.rounded == "strong") {
                return R.style.Clear_Round_Strong
            } else if (settings.style == "colored" && settings.rounded == "none") {
                return R.style.Colored
            } else if (settings.style == "colored" && settings.rounded == "small") {
                return R.style.Colored_Round_Small
            } else if (settings.style == "colored" && settings.rounded == "middle") {
                return R.style.Colored_Round_Middle
            } else if (settings.style == "colored" && settings.rounded == "strong") {
                return R.style.Colored_Round_Strong
            } else if (settings.style == "gradient" && settings.rounded == "none") {
                return R.style.Gradient
            } else if (settings.style == "gradient" && settings.rounded == "small") {
                return R.style.Gradient_Round_Small
            } else if (settings.style == "gradient" && settings.rounded == "middle") {
                return R.style.Gradient_Round_Middle
            } else if (settings.style == "gradient" && settings.rounded == "strong") {
                return R.style.Gradient_Round_Strong
            }
            // Any other style or rounding value ends here, dark or not, because the light branches
            // test the same two strings.
            return R.style.DefaultTheme
        }

        /**
         * setTheme only affects views inflated after it, so callers need to run this before the
         * activity sets its content view.
         */
        fun applyTheme(activity: Activity) {
            val settings = AppState.get(activity).client.viewSettings

            activity.setTheme(getThemeStyle(settings))

            // Only colored themes get the colored window background and status bar: the splash
            // screen unless its layout is "old", and every other screen with the toolbar variant.
            if (settings.style != "colored" ||
                (settings.splash == "old" && activity is SplashActivity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            )
                return

            // Past the early return, the style is colored, the API level is at least Lollipop, and
            // either the activity is not the splash screen or the splash layout is not old.
            val window = activity.window
            val backgroundRes =
                if (activity is SplashActivity) R.drawable.background_colored else R.drawable.background_colored_toolbar
            // The non-null assertion throws if the drawable resource cannot be loaded.
            val background = ContextCompat.getDrawable(activity, backgroundRes)!!
            // statusBarColor only takes effect while this flag is set, so the flag is added first.
            // A transparent status bar then lets the window background drawable show through
            // behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, android.R.color.transparent)
            window.setBackgroundDrawable(background)
        }
    }
}
