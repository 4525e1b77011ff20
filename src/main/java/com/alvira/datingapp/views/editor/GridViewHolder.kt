package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View

/**
 * A square cell of the four-column grid.
 */
class GridViewHolder(context: Context, v: View) : BaseUserViewHolder(context, v)
