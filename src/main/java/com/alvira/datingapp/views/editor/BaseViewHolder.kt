/*
 * Common RecyclerView view holder base that only passes the item view up.
 */
package com.alvira.datingapp.views.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(v: View) : RecyclerView.ViewHolder(
    v
)
