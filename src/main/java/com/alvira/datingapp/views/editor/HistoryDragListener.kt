/*
 * Lets the user drag a handle to open or close a history panel, in one of two modes fixed at
 * construction. With anchoredBottom the panel keeps its full height and only its y moves, between
 * topY - 3 and bottomY - collapsedSize. Otherwise its y stays at topY and its height changes
 * between collapsedSize and expandedSize. onTouch follows the finger on each move and records
 * speed and direction, and on release it hands off to animateSnap, which animates to whichever end
 * expanded names. Both sizes come from the handle and shadow heights, read once in init.
 */
package com.alvira.datingapp.views.editor

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alvira.datingapp.ResourceIds
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class HistoryDragListener(historyContainer: View, topY: Float, bottomY: Float, anchoredBottom: Boolean): View.OnTouchListener {
    private val historyContainer: View
    private val anchoredBottom: Boolean
    private var topY: Float = 0f
    private var bottomY: Float = 0f
    private val collapsedSize: Int
    private val expandedSize: Int
    /**
     * Target state for the next snap, set by the drag direction on each move, or by a toggle or
     * collapse().
     */
    private var expanded: Boolean = false
    /**
     * State at the last snap; a tap toggles relative to this, so a tiny move during the tap does
     * not decide the result.
     */
    private var wasExpanded: Boolean = false
    private var lastRawY: Float = 0.0f
    private var lastTouchTime: Long = 0
    /**
     * Last drag speed in pixels per millisecond, used only to pace the snap animation.
     */
    private var velocity: Float = 0.0f
    private var touchDownTime: Long = 0

    private fun animateSnap()
    {
        wasExpanded = expanded
        if (anchoredBottom) {
            val targetY = if (wasExpanded) topY else bottomY
            // offset mirrors the subtraction in the animate call below, so the distance measured
            // is to the real end position.
            val offset = if (wasExpanded) 3.0f else collapsedSize.toFloat()
            // Duration scales with the remaining distance and the last drag velocity
            val duration = (Math.abs(targetY - offset - historyContainer.y) / Math.max(4.0f, Math.min(7.0f, velocity))).toLong()
            // A ViewPropertyAnimator starts on its own at the next frame, so no start() call is
            // needed here.
            historyContainer.animate().y(if (expanded) topY - 3 else bottomY - collapsedSize)
                .setDuration(duration)
        } else {
            val targetHeight = if (expanded) expandedSize.toLong() else collapsedSize.toLong()

            // Speed is clamped to 4..7 px/ms: a 560 px gap after a 10 px/ms fling takes 560 / 7 =
            // 80 ms, and after a slow 1 px/ms drag 560 / 4 = 140 ms.
            val duration = (Math.abs(
                targetHeight - historyContainer.layoutParams.height
                    .toLong()
            ) / Math.max(4.0f, Math.min(7.0f, velocity))).toLong()
            val valueAnimator =
                ValueAnimator.ofInt(historyContainer.measuredHeight, targetHeight.toInt())
            valueAnimator.duration = duration
            // Each frame writes the animated height back through setHeight.
            valueAnimator.addUpdateListener { valueAnimator1: ValueAnimator ->
                setHeight(
                    valueAnimator1.animatedValue as Int
                )
            }
            valueAnimator.start()
        }
    }

    /**
     * Reassigning layoutParams, not just mutating the height, is what makes the view request a new
     * layout.
     */
    private fun setHeight(height: Int)
    {
        val layoutParams = historyContainer.layoutParams
        layoutParams.height = height
        historyContainer.layoutParams = layoutParams
    }

    private fun toggleExpanded()
    {
        expanded = !wasExpanded
        animateSnap()
    }

    fun collapse()
    {
        expanded = false
        animateSnap()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchDownTime = currentTimeMillis
        } else {
            if (event.action == MotionEvent.ACTION_MOVE) {
                if (anchoredBottom) {
                    // Example with topY 100, bottomY 900 and collapsedSize 60: rawY 500 gives y
                    // 440, rawY 1000 is clamped to 840, and rawY 50 is clamped to 97.
                    historyContainer.y = max(
                        topY - 3,
                        min(bottomY - collapsedSize, event.rawY - collapsedSize)
                    )
                } else {
                    // Height follows the finger's distance below topY, clamped to
                    // collapsedSize..expandedSize.
                    setHeight(
                        max(
                            collapsedSize,
                            min(
                                expandedSize.toDouble(),
                                (event.rawY - topY).toInt().toDouble()
                            )
                                .toInt()
                        )
                    )
                }
                val elapsed = currentTimeMillis - lastTouchTime
                val delta = event.rawY - lastRawY
                // A nonzero move within the same millisecond gives infinity here, which the clamp
                // in animateSnap caps at 7.
                velocity = abs(delta.toDouble()).toFloat() / elapsed
                // Dragging away from the anchored edge means expanding: downward for a top panel,
                // upward when anchoredBottom.
                expanded = (delta > 0) != anchoredBottom
            } else if (event.action == MotionEvent.ACTION_UP) {
                // A short touch toggles, a drag snaps in the drag direction
                if (currentTimeMillis - touchDownTime < 250) {
                    toggleExpanded()
                } else {
                    animateSnap()
                }
            }
        }
        // Every event, DOWN included, stores its position and time, so the first MOVE measures
        // from the touch-down point.
        lastRawY = event.rawY
        lastTouchTime = currentTimeMillis
        // Returning true consumes the gesture, so the later MOVE and UP events keep reaching this
        // listener.
        return true
    }

    init {
        this.wasExpanded = false
        this.expanded = false
        this.historyContainer = historyContainer
        this.topY = topY
        this.bottomY = bottomY
        this.anchoredBottom = anchoredBottom
        this.touchDownTime = 0
        velocity = 0.0f
        val historyInner: LinearLayout = historyContainer.findViewById(ResourceIds.act_main_historyInnerContainer)
        val dragTop = historyInner.findViewById<ImageView>(ResourceIds.act_main_itemDragTop)
        dragTop.visibility = if (anchoredBottom) View.VISIBLE else View.GONE
        val dragBottom = historyInner.findViewById<ImageView>(ResourceIds.act_main_itemDrag)
        dragBottom.visibility = if (anchoredBottom) View.GONE else View.VISIBLE
        val shadowTop = historyContainer.findViewById<View>(ResourceIds.act_main_shadowTop)
        shadowTop.visibility = if (anchoredBottom) View.VISIBLE else View.GONE
        val shadow = historyContainer.findViewById<View>(ResourceIds.act_main_shadow)
        shadow.visibility = if (anchoredBottom) View.GONE else View.VISIBLE
        val dragItem = if (anchoredBottom) dragTop else dragBottom
        val shadowItem = if (anchoredBottom)
            historyContainer.findViewById<View>(ResourceIds.act_main_shadowTop)
        else
            historyContainer.findViewById<View>(ResourceIds.act_main_shadow)
        if (anchoredBottom) {
            // With anchoredBottom, topY moves up by the shadow height, and that lowered value
            // feeds expandedSize and every later clamp.
            this.topY -= shadowItem.height.toFloat()
        }
        dragItem.setOnTouchListener(this)
        // The closed panel shows only the handle plus its shadow.
        this.collapsedSize = dragItem.height + shadowItem.height
        this.expandedSize = (this.bottomY - this.topY + shadowItem.height).toInt() + 3
        // Anchored panels get their full height once and from then on only move; the other mode
        // starts closed at collapsedSize.
        setHeight(if (anchoredBottom) this.expandedSize else this.collapsedSize)
        historyContainer.y = if (anchoredBottom) this.bottomY - this.collapsedSize else this.topY
    }
}
