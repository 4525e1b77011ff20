/*
 * Adds the same padding_mini gap on all four sides of every RecyclerView item, so adjacent items
 * sit two gaps apart and outer items one gap from the edge.
 */
package com.alvira.datingapp.widgets

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R

class SpacingItemDecoration(private val context: Context) :
        RecyclerView.ItemDecoration() {

    private val spacing: Int = context.resources.getDimension(R.dimen.padding_mini).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        outRect.top = spacing
        outRect.right = spacing
        outRect.bottom = spacing
    }
}
