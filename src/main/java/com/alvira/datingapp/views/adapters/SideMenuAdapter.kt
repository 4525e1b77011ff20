/*
 * Shows the side-menu screens as rows with an icon and a title, and highlights the one screen
 * passed to setSelectedTarget. The selection is only used for drawing. A row tap just hands the
 * row's screen to the listener, so the highlight moves only when the caller then calls
 * setSelectedTarget. Each bind recolors the background, the text and the icon tint. The dark theme
 * keeps text and icons white on all rows, and the light theme uses white only on the selected row.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.views.editor.OnMenuTargetListener
import com.alvira.datingapp.views.screens.Screen

class SideMenuAdapter(
    val context: Context,
    private val targets: ArrayList<Screen>,
    val listener: OnMenuTargetListener,
    val darkTheme: Boolean
) : RecyclerView.Adapter<SideMenuAdapter.SideMenuViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * This is null until setSelectedTarget is first called, and until then no row is highlighted.
     */
    private var selectedTarget: Screen?

    init {
        this.inflater = LayoutInflater.from(context)
        this.selectedTarget = null
    }

    override fun onBindViewHolder(holder: SideMenuViewHolder, position: Int) {
        holder.bind(this.targets.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SideMenuViewHolder {
        return SideMenuViewHolder(inflater.inflate(R.layout.item_list_side_menu, parent, false))
    }

    override fun getItemCount(): Int {
        return this.targets.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setSelectedTarget(target: Screen) {
        this.selectedTarget = target
        // A full refresh is needed because both the old and the new highlighted rows must redraw.
        notifyDataSetChanged()
    }


    inner class SideMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val root: View
        private val icon: ImageView
        private val label: TextView
        private var target: Screen?

        init {
            this.target = null
            this.root = itemView
            this.icon = itemView.findViewById<ImageView>(ResourceIds.itm_lst_side_menu_icon)
            this.label = itemView.findViewById<TextView>(ResourceIds.itm_lst_side_menu_text)

            itemView.setOnClickListener { v: View? ->
                if (this.target != null) {
                    listener.onTargetSelected(this.target!!)
                }
            }
        }

        fun bind(target: Screen) {
            this.target = target
            this.icon.setImageResource(Screen.getIconRes(target))
            this.label.setText(Screen.getTitleRes(target))
            // The match uses identity (===), so only the very Screen instance stored as selected
            // is highlighted.
            val background = ColorDrawable(
                ContextCompat.getColor(
                    context,
                    if (target === selectedTarget) R.color.primary else android.R.color.transparent
                )
            )
            // An alpha of 200 out of 255 leaves the primary highlight slightly see-through. On the
            // transparent color it makes no visible difference.
            background.setAlpha(200)
            this.root.setBackground(background)

            // In the dark theme only the background marks the selection, because text and icon are
            // white on every row.
            if (darkTheme) {
                this.label.setTextColor(
                    ContextCompat.getColor(
                        context,
                        android.R.color.white
                    )
                )
                ImageViewCompat.setImageTintList(
                    this.icon,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            android.R.color.white
                        )
                    )
                )
            } else {
                this.label.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (target === selectedTarget) android.R.color.white else R.color.text_dark
                    )
                )
                // This condition is the negation of the one used for the label, but it gives the
                // same split: white for the selected row and secondary dark for the others.
                ImageViewCompat.setImageTintList(
                    this.icon,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            if (target !== selectedTarget) R.color.text_dark_secondary else android.R.color.white
                        )
                    )
                )
            }
        }
    }
}
