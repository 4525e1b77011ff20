package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View

/**
 * A card of the swipe stack; taps and swipes are handled by the DragLayout that holds it.
 */
class HotOrNotViewHolder(context: Context, v: View) : BaseUserViewHolder(context, v, false)
