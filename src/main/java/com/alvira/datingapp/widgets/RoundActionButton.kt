/*
 * ImageView drawn over a circle: an outlined ring with an icon in the accent colour normally, and
 * a filled disc with a white icon while pressed or selected. Touch and setSelected update that
 * state and rerun applyTint, and onDraw reads the same state.
 */
package com.alvira.datingapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.StyleableAttrs

class RoundActionButton @JvmOverloads constructor(context: Context,
                                                  set: AttributeSet?,
                                                  defStyle: Int = 0
) : ImageView(context, set, defStyle) {

    private var pressed: Boolean = false
    private val paint: Paint = Paint()
    var border: Float = 3f

    init {
        // Index 0 is the border width (default 3), index 1 the accent colour (default
        // R.color.primary).
        context.theme.obtainStyledAttributes(set, StyleableAttrs.RoundActionButton, 0, 0).let {
            try {
                paint.apply {
                    isAntiAlias = true
                    color = it.getColor(1, ContextCompat.getColor(context, R.color.primary))
                }
                border = it.getFloat(0, 3f)
            } finally {
                it.recycle()
            }
        }
        // Runs after the colour is set, since applyTint reads it.
        applyTint()
    }

    private fun applyTint() {
        // Mutating keeps the colour filter from changing other users of the same drawable.
        // A button without an image source has nothing to tint.
        val drawable = drawable?.mutate() ?: return
        // SRC_IN keeps the icon's shape and replaces its colour.
        drawable.colorFilter = PorterDuffColorFilter(if (isSelected || pressed) Color.WHITE else paint.color,
                PorterDuff.Mode.SRC_IN)
        setImageDrawable(drawable)
    }

    override fun onDraw(canvas: Canvas?) {

        var radius = width.toFloat() / 2
        if (isSelected || pressed) {

            // filled circle
            paint.run {
                strokeWidth = 0f
                style = Paint.Style.FILL
            }

        } else {
            // draw circle border
            paint.run {
                strokeWidth = border
                style = Paint.Style.STROKE
            }
            // The stroke is centred on the circle, so half the border comes off the radius to stay
            // inside: width 100 and border 4 give radius 48.
            radius -= border / 2
        }

        canvas?.drawCircle(width.toFloat() / 2,
                height.toFloat() / 2,
                radius,
                paint)

        // The icon is drawn after the circle, on top of it.
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only down and move count as pressed; up, cancel and other actions clear it.
        pressed = event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE
        applyTint()
        return super.onTouchEvent(event)
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so applyTint reads the new isSelected.
        super.setSelected(selected)
        applyTint()
    }
}
