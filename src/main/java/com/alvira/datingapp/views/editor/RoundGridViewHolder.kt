package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View

/**
 * A cell of the three-column grid with the picture cut to a circle.
 */
class RoundGridViewHolder(context: Context, v: View) : BaseUserViewHolder(context, v) {
    init {
        // Set once at creation, so every picture this cell binds is shown round.
        image.round = true
    }
}
