/*
 * Small Android helpers for the soft keyboard and the clipboard, each looking up its system
 * service from the given Activity or Context on every call.
 */
package com.alvira.datingapp.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Window
import android.view.inputmethod.InputMethodManager

class KeyboardUtils {
    companion object {
        /** Hides the soft keyboard from whatever view of the window has the focus. */
        fun hideKeyboard(activity: Activity, window: Window) {
            // Falls back to the decor view when nothing has focus, so a window token is still
            // available.
            val view = window.currentFocus ?: window.decorView
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun copyToClipboard(context: Context, text: String) {
            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The text serves as both the clip's label and its content.
            manager.setPrimaryClip(ClipData.newPlainText(text, text))
        }
    }
}
