/* Stand-in for the SpannedGridLayoutManager library, which no registry here serves: a small grid
 * layout manager that really places each item over width x height cells. */
package com.arasthel.spannedgridlayoutmanager

/** How many columns (width) and rows (height) of the grid an item covers. */
data class SpanSize(val width: Int, val height: Int)
