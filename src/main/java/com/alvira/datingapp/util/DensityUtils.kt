/*
 * Reads the screen density in dots per inch from a Context's display metrics.
 */
package com.alvira.datingapp.util

import android.content.Context

class DensityUtils {

    companion object {
        fun getDensityDpi(context: Context): Int {
            val metrics = context.resources.displayMetrics
            return metrics.densityDpi
        }
    }

}
