package com.alvira.datingapp.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its vertical scroll position, e.g. to show a button once the reader is
 * near the end of a page.
 */
class ObservableWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface ScrollListener {
        fun onVerticalScrollChanged(webView: WebView, verticalScrollRange: Int, verticalScrollOffset: Int, oldVerticalScrollOffset: Int)
    }

    private var scrollListener: ScrollListener? = null

    /**
     * Only one listener is kept; setting another replaces the earlier one.
     */
    fun setOnVerticalScrollListener(listener: ScrollListener) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The range passed is the content height minus the view height, so an offset equal to it
        // means the page is scrolled to the bottom.
        scrollListener?.onVerticalScrollChanged(this, computeVerticalScrollRange() - height, t, oldt)
    }
}
