/*
 * Extends RecyclerView with two callbacks driven by one scroll listener installed at construction:
 * a scroll direction change (UP or DOWN) and a request to load the next page. setLayoutManager
 * records the manager by type, so onScrolled can read the first and last visible positions from
 * either a SpannedGridLayoutManager or a LinearLayoutManager. Any other manager leaves both
 * positions at -1, which disables both callbacks. Pagination sets loading to true before calling
 * the listener, and nothing here clears it, so no further page is requested until the owner sets
 * loading back to false. Setting allLoaded stops requests entirely.
 */
package com.alvira.datingapp.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager

class CustomRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var linearLayoutManager: LinearLayoutManager? = null
    private var spannedLayoutManager: SpannedGridLayoutManager? = null
    private var onLoadNextListener: OnLoadNextListener? = null
    private var scrollDirectionListener: OnScrollDirectionChangedListener? = null
    var loading = false
    var allLoaded = false
    /**
     * First visible position seen on the previous scroll event, or -1 when none could be read.
     */
    private var lastPosition = 0
    /**
     * Last direction handed to the listener. It starts as null, so the first detected direction is
     * always reported.
     */
    private var scrollDirection: ScrollDirection? = null

    init {
        initScrollListener()
    }

    private fun initScrollListener() {
        addOnScrollListener(
            object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    var firstVisibleItemPosition = -1
                    var lastVisibleItemPosition = -1
                    if (spannedLayoutManager != null) {
                        firstVisibleItemPosition = spannedLayoutManager!!.firstVisiblePosition
                        lastVisibleItemPosition = spannedLayoutManager!!.lastVisiblePosition
                    } else if (linearLayoutManager != null) {
                        firstVisibleItemPosition = linearLayoutManager!!.findFirstVisibleItemPosition()
                        lastVisibleItemPosition = linearLayoutManager!!.findLastVisibleItemPosition()
                    }
                    if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {

                        // && binds tighter than ||, so a jump of two or more items counts as DOWN
                        // outright, while a step of one counts only when dy exceeds
                        // SWIPE_MIN_DISTANCE. With lastPosition 5: first 7 gives DOWN, first 6
                        // with dy 30 gives DOWN, first 6 with dy 10 gives nothing, and first 4
                        // gives UP.
                        if (firstVisibleItemPosition > lastPosition + 1 ||
                            firstVisibleItemPosition > lastPosition && dy > SWIPE_MIN_DISTANCE
                        ) {
                            dispatchDirection(ScrollDirection.DOWN)
                        } else if (firstVisibleItemPosition < lastPosition) {
                            dispatchDirection(ScrollDirection.UP)
                        }
                    }
                    lastPosition = firstVisibleItemPosition

                    //paginace
                    if (lastVisibleItemPosition > 0 && !loading && !allLoaded) {
                        // Fires once the last visible index plus the number of attached children
                        // reaches the item count, about one screenful before the end. With 50
                        // items and 8 children, a last visible index of 42 gives 50 >= 50 and
                        // triggers a load.
                        if (lastVisibleItemPosition + (layoutManager?.childCount ?: 0) >= (layoutManager?.itemCount ?: 0)) {
                            loading = true
                            fireLoadNext()
                        }
                    }
                }
            }
        )
    }

    private fun fireLoadNext() {
        if (onLoadNextListener != null) {
            onLoadNextListener!!.onLoadNext()
        }
    }

    private fun dispatchDirection(direction: ScrollDirection) {
        // Reports only real changes, so repeated DOWN events call the listener once. Without a
        // listener, the stored direction is not updated either.
        if (scrollDirectionListener != null && scrollDirection !== direction) {
            scrollDirection = direction
            scrollDirectionListener!!.onDirectionChanged(direction)
        }
    }

    fun setOnLoadNextListener(onLoadNextListener: OnLoadNextListener) {
        this.onLoadNextListener = onLoadNextListener
    }

    fun setOnScrollDirectionChangedListener(onScrollDirectionChangedListener: OnScrollDirectionChangedListener) {
        scrollDirectionListener = onScrollDirectionChangedListener
    }

    override fun setLayoutManager(layoutManager: LayoutManager?) {
        super.setLayoutManager(layoutManager)
        // Caches the manager in the matching typed field, and onScrolled prefers the spanned one
        // when both are set.
        if (layoutManager is SpannedGridLayoutManager) {
            spannedLayoutManager = layoutManager
        } else if (layoutManager is LinearLayoutManager) {
            linearLayoutManager = layoutManager
        }
    }

    enum class ScrollDirection {
        UP, DOWN
    }

    interface OnLoadNextListener {
        fun onLoadNext()
    }

    interface OnScrollDirectionChangedListener {
        fun onDirectionChanged(direction: ScrollDirection)
    }

    companion object {
        /**
         * Minimum dy in pixels for a one-item advance to count as scrolling down.
         */
        private const val SWIPE_MIN_DISTANCE = 20
    }
}
