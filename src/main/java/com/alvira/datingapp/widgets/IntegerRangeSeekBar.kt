package com.alvira.datingapp.widgets

import android.content.Context
import android.util.AttributeSet
import kotlin.math.roundToInt

/**
 * The age range of the search filter: whole years from 18 to 99.
 */
class IntegerRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RangeSeekBar<Int>(context, attrs, 18, 99) {

    /**
     * Rounds to the nearest year, so a thumb resting at 30.5 reads 31.
     */
    override fun toValue(value: Double): Int = value.roundToInt()
}
