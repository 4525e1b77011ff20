/*
 * Shows one checkable row per entry of a label map and writes the user's choices straight into the
 * shared selectedKeys list. Each row binds one key, taking its checked state from that list and
 * its text from the map. A tap toggles the row, edits the list, then redraws all rows.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds

class AboutMeSelectAdapter(
    private val context: Context,
    val labels: MutableMap<String, String>,
    val selectedKeys: ArrayList<String>,
    val multiSelect: Boolean
) : RecyclerView.Adapter<AboutMeSelectAdapter.AboutMeViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val keys: ArrayList<String>

    init {
        // The keys are copied once here, so entries added to labels later never appear, and row
        // order is the map's iteration order at construction.
        this.keys = ArrayList<String>(labels.keys)
    }

    override fun onBindViewHolder(holder: AboutMeViewHolder, position: Int) {
        holder.bind(this.keys.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutMeViewHolder {
        return AboutMeViewHolder(inflater.inflate(R.layout.item_list_select_aboutme, parent, false))
    }

    override fun getItemCount(): Int {
        return this.keys.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class AboutMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById<TextView>(ResourceIds.itm_lst_slct_about_text)
        private val checkBox: CheckBox = itemView.findViewById<CheckBox>(ResourceIds.itm_lst_slct_about_checkbox)
        /**
         * Stays null until the first bind, and the click handler ignores taps until then.
         */
        private var key: String?

        init {
            this.key = null

            itemView.setOnClickListener { v: View? ->
                if (this.key != null) {
                    checkBox.setChecked(!checkBox.isChecked())

                    if (checkBox.isChecked()) {
                        // In single-select mode checking a row discards the earlier choice, so the
                        // list holds one key afterwards.
                        if (!multiSelect) {
                            selectedKeys.clear()
                        }
                        selectedKeys.add(key!!)
                    } else {
                        selectedKeys.remove(key!!)
                    }
                    // A full refresh is needed because in single-select mode a different,
                    // previously checked row must now show unchecked.
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(key: String) {
            this.key = key
            // The checked state is re-read from the shared list on every bind, because a recycled
            // holder still shows the previous row's checkbox.
            checkBox.setChecked(selectedKeys.indexOf(key) >= 0)
            this.textView.setText(labels.get(key))
        }
    }
}
