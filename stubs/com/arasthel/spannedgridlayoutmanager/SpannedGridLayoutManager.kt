/* Stand-in for the SpannedGridLayoutManager library, which no registry here serves: a small grid
 * layout manager that really places each item over width x height cells. */
package com.arasthel.spannedgridlayoutmanager

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out on a grid of square cells, spans cells across, filling each item into the first
 * free place from the top left. Scrolls along the orientation.
 */
class SpannedGridLayoutManager(val orientation: Orientation, val spans: Int) : RecyclerView.LayoutManager() {

    enum class Orientation { VERTICAL, HORIZONTAL }

    /** Gives the span size of the item at a position; 1 x 1 when none is set. */
    fun interface SpanSizeLookup {
        fun getSpanSize(position: Int): SpanSize
    }

    var spanSizeLookup: SpanSizeLookup? = null

    private var scroll = 0
    private val frames = ArrayList<Rect>()

    var firstVisiblePosition = RecyclerView.NO_POSITION
        private set
    var lastVisiblePosition = RecyclerView.NO_POSITION
        private set

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically() = orientation == Orientation.VERTICAL
    override fun canScrollHorizontally() = orientation == Orientation.HORIZONTAL

    private val crossSize get() = if (orientation == Orientation.VERTICAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
    private val mainSize get() = if (orientation == Orientation.VERTICAL) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight

    /** Cell placement in grid units: first free place, row by row, for every item. */
    private fun computeFrames(itemCount: Int) {
        frames.clear()
        val cell = if (spans > 0) crossSize / spans else 0
        val taken = ArrayList<BooleanArray>()
        fun free(row: Int, col: Int, w: Int, h: Int): Boolean {
            for (r in row until row + h) {
                while (taken.size <= r) taken.add(BooleanArray(spans))
                for (c in col until col + w) if (taken[r][c]) return false
            }
            return true
        }
        var startRow = 0
        for (position in 0 until itemCount) {
            val size = spanSizeLookup?.getSpanSize(position) ?: SpanSize(1, 1)
            val w = size.width.coerceIn(1, spans)
            val h = size.height.coerceAtLeast(1)
            var row = startRow
            var col = 0
            while (!free(row, col, w, h)) {
                col++
                if (col + w > spans) {
                    col = 0
                    row++
                }
            }
            for (r in row until row + h) for (c in col until col + w) taken[r][c] = true
            while (startRow < taken.size && taken[startRow].all { it }) startRow++
            frames.add(if (orientation == Orientation.VERTICAL) Rect(col * cell, row * cell, (col + w) * cell, (row + h) * cell)
                else Rect(row * cell, col * cell, (row + h) * cell, (col + w) * cell))
        }
    }

    private fun contentSize() = frames.maxOfOrNull { if (orientation == Orientation.VERTICAL) it.bottom else it.right } ?: 0

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        computeFrames(state.itemCount)
        scroll = scroll.coerceIn(0, maxOf(0, contentSize() - mainSize))
        fill(recycler)
    }

    /**
     * Each call scraps every attached view and then gets, measures and lays out again each item
     * whose frame overlaps the viewport, so a scroll of a single pixel rebinds the whole visible
     * window, while the library fills and recycles only the views that enter or leave at the
     * edges.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        firstVisiblePosition = RecyclerView.NO_POSITION
        lastVisiblePosition = RecyclerView.NO_POSITION
        for ((position, frame) in frames.withIndex()) {
            val start = if (orientation == Orientation.VERTICAL) frame.top else frame.left
            val end = if (orientation == Orientation.VERTICAL) frame.bottom else frame.right
            if (end <= scroll || start >= scroll + mainSize) continue
            val view = recycler.getViewForPosition(position)
            addView(view)
            val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(frame.width(), android.view.View.MeasureSpec.EXACTLY)
            val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(frame.height(), android.view.View.MeasureSpec.EXACTLY)
            view.measure(widthSpec, heightSpec)
            val dx = if (orientation == Orientation.HORIZONTAL) scroll else 0
            val dy = if (orientation == Orientation.VERTICAL) scroll else 0
            layoutDecorated(view, paddingLeft + frame.left - dx, paddingTop + frame.top - dy, paddingLeft + frame.right - dx, paddingTop + frame.bottom - dy)
            if (firstVisiblePosition == RecyclerView.NO_POSITION) firstVisiblePosition = position
            lastVisiblePosition = position
        }
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        val target = (scroll + delta).coerceIn(0, maxOf(0, contentSize() - mainSize))
        val consumed = target - scroll
        scroll = target
        fill(recycler)
        return consumed
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)

    override fun scrollToPosition(position: Int) {
        if (position in frames.indices) {
            scroll = if (orientation == Orientation.VERTICAL) frames[position].top else frames[position].left
            requestLayout()
        }
    }
}
