/*
 * Keeps a queue of users shown as a stack of cards, the top child belonging to the first user, and
 * lets that card be dragged and thrown off the left, right or top. onTouchDown takes the top card
 * only if the finger lands on it, onTouchMove makes it follow with a tilt and reports edge
 * overshoot, and onTouchUp picks tap, swipe or snap back for animateSwipe. When that animation
 * ends the item and its card are dropped, the next card is inflated behind, and the drag state is
 * cleared.
 */
package com.alvira.datingapp.widgets

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.appspartner.flirtme.R
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.editor.HotOrNotViewHolder

class DragLayout constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * items[0] is the user of the topmost child; setView creates cards for the first two entries.
     */
    private val items: ArrayList<User> = ArrayList()
    private var draggedView: View? = null
    private var viewStartX: Float = 0f
    private var viewStartY: Float = 0f
    /**
     * Finger position inside the card, which keeps the card from jumping to the finger;
     * grabOffsetY also sets the tilt direction.
     */
    private var grabOffsetX: Float = 0f
    private var grabOffsetY: Float = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    private var downTime: Long = 0
    /**
     * Set from an accepted touch down until the animation ends, so no second drag starts
     * mid-animation.
     */
    private var dragging: Boolean = false
    private var listener: DragListener? = null

    private fun onTouchDown(ev: MotionEvent) {
        if (childCount > 0) {
            // The last child draws on top and setView adds at index 0, so this is the card of
            // items[0].
            val cardView = getChildAt(childCount - 1)
            // A down outside the card, or one during a drag, is ignored.
            if (draggedView == null && !dragging &&
                    ev.x >= cardView.x && ev.x <= cardView.x + cardView.width &&
                    ev.y >= cardView.y && ev.y <= cardView.y + cardView.height) {

                dragging = true

                draggedView = cardView
                viewStartX = draggedView!!.x
                viewStartY = draggedView!!.y

                grabOffsetX = ev.x - viewStartX
                grabOffsetY = ev.y - viewStartY

                downX = ev.x
                downY = ev.y
                downTime = System.currentTimeMillis()
                touchX = ev.x
                touchY = ev.y
            }
        }
    }

    private fun onTouchMove(ev: MotionEvent) {
        draggedView?.run {

            x = ev.x - grabOffsetX
            y = ev.y - grabOffsetY

            // Here width, height, x and y are the card's. Tilt is up to 30° per layout width of
            // travel, and less when the card is grabbed near its middle: height 400, layout 500,
            // grabbed 100 px from the top and moved 200 px gives 30/200·100/500·200 = 6°.
            var dRotation = 30f / (height / 2) * Math.abs(grabOffsetY - height / 2) / this@DragLayout.width * Math.abs(downX - ev.x)

            if (ev.x <= downX) dRotation *= -1

            if (grabOffsetY > height / 2) dRotation *= -1

            rotation = dRotation

            // First match wins: left needs x ≤ y, right needs its overshoot ≥ |y|, and up is
            // reported only when neither side matched. Percent is overshoot over half the card
            // width (left), half the layout width (right) or half the card height (up), capped at
            // 100.
            when {
                x < 0 && x <= y -> {
                    val pc = Math.min(100f, Math.abs(x) / (width / 2) * 100)
                    listener?.onDragPastEdge(System.currentTimeMillis() - downTime, SwipeDirection.LEFT,
                            pc)
                }
                x + width > this@DragLayout.width && x + width - this@DragLayout.width >= Math.abs(y)
                -> {
                    val pc = Math.min(100f, (x + width - this@DragLayout.width) / (this@DragLayout.width / 2) * 100)
                    listener?.onDragPastEdge(System.currentTimeMillis() - downTime, SwipeDirection.RIGHT,
                            pc)
                }
                y < 0                                        -> {
                    val pc = Math.min(100f, Math.abs(y) / (height / 2) * 100)
                    listener?.onDragPastEdge(System.currentTimeMillis() - downTime, SwipeDirection.UP,
                            pc)
                }
                else -> {}
            }
        }
    }

    private fun animateSwipe(targetX: Float, targetY: Float, speed: Double, rotation: Float, direction: SwipeDirection) {

        // Translation (0,0) is the card's laid-out place, so such a target means snap back and the
        // item is kept.
        val backToStart = targetX == 0f && targetY == 0f

        draggedView?.run {
            // duration from distance and speed, kept within 200-800 ms
            val rawDuration = Math.sqrt(Math.pow(Math.abs(x - targetX).toDouble(), 2.0) + Math.pow(
                    Math.abs(y - targetY).toDouble(), 2.0)) / (speed * 2)
            // E.g. 1000 px at 1 px/ms gives 500 ms; at 0.2 px/ms it gives 2500, cut to 800.
            val duration = Math.max(200.0,
                    Math.min(800.0, rawDuration)).toLong()

            animate()
                    .translationX(targetX)
                    .translationY(targetY)
                    .rotation(rotation)
                    .setDuration(duration)
                    .setListener(object : Animator.AnimatorListener {

                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {

                            // items[0] still belongs to the thrown card, so it is reported before
                            // removal.
                            if (!backToStart) {
                                listener?.onCardSwiped(direction,items[0])
                                items.removeAt(0)
                                this@DragLayout.removeView(this@run)
                                // The old second card is now on top; a card for the new items[1]
                                // goes behind it, and with under five items the listener is asked
                                // for more.
                                if (items.size > 1) setView(1)
                                if (items.size < 5) listener?.onNeedMoreItems()
                            } else {
                                listener?.onCardSwiped(direction, null)
                            }

                            draggedView = null
                            viewStartX = 0f
                            viewStartY = 0f

                            this@DragLayout.dragging = false
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    }).start()
        }
    }

    private fun onTouchUp(ev: MotionEvent) {
        draggedView?.run {

            val distance = Math.sqrt(Math.pow(Math.abs(ev.y - touchY).toDouble(), 2.0) + Math.pow(
                    Math.abs(ev.x - touchX).toDouble(), 2.0))
            val speed = distance / (System.currentTimeMillis() - downTime)

            // Checked in order: tap (under 200 ms and 50 px), horizontal swipe, upward swipe, else
            // snap back.
            if (System.currentTimeMillis() - downTime < 200 && distance < 50) {
                listener?.onCardTapped(items[0])
                animateSwipe(0f, 0f, speed, 0f, SwipeDirection.BACK)
            } else if (Math.abs(ev.x - downX) >= Math.abs(downY - ev.y) &&
                    (Math.abs(ev.x - downX) >= this@DragLayout.width * 0.1 && (ev.x <= this@DragLayout.width * 0.1 || ev.x >= this@DragLayout.width * 0.9) || speed >= 2 || Math.abs(
                            ev.x - downX) >= this@DragLayout.width / 3)) {

                // swipe horizontal?
                //get the target X coordinate.
                //This lies one card diagonal to the left or to the right.
                val targetX: Float = (if (ev.x <= downX) -1 else 1) * Math.sqrt(
                        Math.pow(width.toDouble(),
                                2.0) + Math.pow(height.toDouble(), 2.0)).toFloat()

                //calculate the Y coordinate from the X target.
                val targetY: Float = ((targetX - x) / (ev.x - downX)) * (ev.y - downY) + (ev.y - downY)

                //scale the rotation with the remaining distance
                val mRot: Float = (rotation / Math.abs(ev.x - downX)) * Math.abs(targetX - x)

                // Horizontal means sideways travel at least the vertical travel, and either 10% of
                // layout width moved with release in the outer 10% bands, or ≥ 2 px/ms, or a third
                // of the width moved. The card goes one card diagonal out, targetY extends the
                // drag slope, and rotation scales with remaining distance: 6° after 200 px with
                // 600 px to go ends at 18°.
                animateSwipe(targetX, targetY, speed, mRot,
                        if (targetX <= 0) SwipeDirection.LEFT else SwipeDirection.RIGHT)


            } else if ((downY - ev.y >= 0 && (Math.abs(ev.x - downX) >= this@DragLayout.height * 0.05 && ev.y <= this@DragLayout.height * 0.1 || speed >= 2 || downY - ev.y >= this@DragLayout.height / 3)) || y <= height / -2f) {

                // Swipe vertical?
                val targetY: Float = (Math.sqrt(Math.pow(width.toDouble(),
                        2.0) + Math.pow(height.toDouble(), 2.0)) * -1).toFloat()
                // Upward means the finger did not end lower and either went sideways 5% of layout
                // height with release in the top 10%, or moved at ≥ 2 px/ms, or rose a third of
                // the height; or the card is over half its height above the top. targetX extends
                // the drag slope.
                val targetX: Float = ((targetY - y) / (ev.y - downY)) * (ev.x - downX) + (ev.x - downX)
                val mRot: Float = (rotation / (downY - ev.y)) * Math.abs(targetY - y)
                animateSwipe(targetX, targetY, speed, mRot, SwipeDirection.UP)

            } else {
                // Snap back to center.
                animateSwipe(0f, 0f, speed, 0f, SwipeDirection.BACK)
            }
        }
    }


    private fun setView(viewIndex: Int) {
        // At most ten card views are kept, and only for an item at that index.
        if (childCount < 10 && items.size > viewIndex) {

            val cardContainer = LayoutInflater.from(context).inflate(R.layout.item_stream_hot_or_not, this, false)

            if (items.size > viewIndex) {
                HotOrNotViewHolder(context, cardContainer).run {
                    bind(items[viewIndex], viewIndex)
                }
            }
            addView(cardContainer, 0)
        }
    }

    fun addItems(data: List<User>) {
        // Only a batch into an empty list builds cards; later batches wait for swipes to free a
        // slot.
        val initialLoad = items.isEmpty()

        items.addAll(data)

        if (initialLoad) {
            setView(0)
            setView(1)
        }

    }

    fun clear() {
        items.clear()
        removeAllViews()
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> onTouchDown(ev)
                MotionEvent.ACTION_MOVE -> onTouchMove(ev)
                MotionEvent.ACTION_UP -> onTouchUp(ev)
                // A gesture taken over by a parent puts the card back and ends the drag.
                MotionEvent.ACTION_CANCEL -> animateSwipe(0f, 0f, 1.0, 0f, SwipeDirection.BACK)
            }
        }
        // Every event is consumed, so the rest of a gesture keeps arriving here.
        return true
    }

    fun setDragListener(listener: DragListener) {
        this.listener = listener
    }

}
