/*
 * Holds both thumbs as fractions 0..1 of the span, with normalizedMin never above normalizedMax.
 * It converts to values of T only at the edges: selectedMinValue and selectedMaxValue go through
 * toValue, touches go through normalizedAt, and drawing goes through screenX. Subclasses supply
 * toValue to turn a double between absoluteMin and absoluteMax into T. A touch picks one thumb on
 * down, moves it on each move, and on up or cancel releases it and notifies the listener.
 */
package com.alvira.datingapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R

/**
 * A bar with two thumbs that selects a range between absoluteMin and absoluteMax. The listener
 * hears the range when a thumb is released, or during the drag with notifyWhileDragging.
 */
abstract class RangeSeekBar<T : Number>(
    context: Context,
    attrs: AttributeSet?,
    private val absoluteMin: T,
    private val absoluteMax: T
) : View(context, attrs) {

    interface OnRangeSeekBarChangeListener<T> {
        fun onRangeSeekBarValuesChanged(rangeSeekBar: RangeSeekBar<*>, min: T, max: T)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 12 dp in pixels; it also sets the stroke width and the view's height.
     */
    private val thumbRadius = 12 * resources.displayMetrics.density
    private var normalizedMin = 0.0
    private var normalizedMax = 1.0
    /**
     * 0 while no thumb is held, 1 for the min thumb, 2 for the max thumb.
     */
    private var dragged: Int = 0
    private var notifyWhileDragging = false
    private var listener: OnRangeSeekBarChangeListener<T>? = null

    protected abstract fun toValue(value: Double): T

    var selectedMinValue: T
        get() = valueOf(normalizedMin)
        set(value) {
            // Clamped to the current max: with range 0..0.2, setting a min of 0.5 yields 0.2, so
            // set the max first when raising both.
            normalizedMin = normalized(value).coerceIn(0.0, normalizedMax)
            invalidate()
        }

    var selectedMaxValue: T
        get() = valueOf(normalizedMax)
        set(value) {
            // Clamped to at least the current min, so set the min first when lowering both.
            normalizedMax = normalized(value).coerceIn(normalizedMin, 1.0)
            invalidate()
        }

    fun setNotifyWhileDragging(notify: Boolean) {
        notifyWhileDragging = notify
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener<T>) {
        this.listener = listener
    }

    /**
     * Example for 18..99: 0.5 gives 18 + 0.5 * 81 = 58.5, which the integer subclass rounds to 59.
     */
    private fun valueOf(normalized: Double): T =
        toValue(absoluteMin.toDouble() + normalized * (absoluteMax.toDouble() - absoluteMin.toDouble()))

    private fun normalized(value: T): Double {
        val span = absoluteMax.toDouble() - absoluteMin.toDouble()
        // A zero span gives 0 instead of dividing by zero; example 18..99: 30 maps to 12 / 81 ≈
        // 0.148, and values outside the range clamp to 0 or 1.
        return if (span == 0.0) 0.0 else ((value.toDouble() - absoluteMin.toDouble()) / span).coerceIn(0.0, 1.0)
    }

    /**
     * Inset by one radius at each end so both end thumbs are drawn whole; with density 2 and width
     * 300, screenX(0.5) = 24 + 0.5 * 252 = 150.
     */
    private fun screenX(normalized: Double) = (thumbRadius + normalized * (width - 2 * thumbRadius)).toFloat()

    /**
     * Inverse of screenX; a view no wider than two radii maps every x to 0.
     */
    private fun normalizedAt(x: Float) =
        if (width <= 2 * thumbRadius) 0.0 else ((x - thumbRadius) / (width - 2 * thumbRadius)).toDouble().coerceIn(0.0, 1.0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec's width in any mode; the height is fixed at three radii.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (thumbRadius * 3).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        // Drawn in order: the grey full track, the primary segment between the thumbs, then both
        // thumbs on top.
        paint.strokeWidth = thumbRadius / 3
        paint.color = ContextCompat.getColor(context, R.color.text_dark_secondary)
        canvas.drawLine(screenX(0.0), y, screenX(1.0), y, paint)
        paint.color = ContextCompat.getColor(context, R.color.primary)
        canvas.drawLine(screenX(normalizedMin), y, screenX(normalizedMax), y, paint)
        canvas.drawCircle(screenX(normalizedMin), y, thumbRadius, paint)
        canvas.drawCircle(screenX(normalizedMax), y, thumbRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar returns false so the touch goes to other views.
        if (!isEnabled) return false
        val position = normalizedAt(event.x)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb follows the finger; on a tie the one that can move there.
                dragged = if (Math.abs(position - normalizedMin) < Math.abs(position - normalizedMax) || position < normalizedMin) 1 else 2
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                // A tap moves the chosen thumb straight to the finger.
                move(position)
            }
            MotionEvent.ACTION_MOVE -> move(position)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                move(position)
                dragged = 0
                notifyListener()
            }
        }
        return true
    }

    private fun move(position: Double) {
        // The coercions keep the thumbs from crossing; with no thumb held nothing moves, but the
        // view still redraws.
        if (dragged == 1) normalizedMin = position.coerceAtMost(normalizedMax)
        else if (dragged == 2) normalizedMax = position.coerceAtLeast(normalizedMin)
        invalidate()
        if (notifyWhileDragging) notifyListener()
    }

    private fun notifyListener() {
        // Reports converted values, so the listener receives T after toValue.
        listener?.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue)
    }
}
