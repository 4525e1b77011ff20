/*
 * Lists users in a RecyclerView, preceded by a single row holding a horizontal nested list of
 * countries whenever hotspots exist. hotspots and userList only grow, through addHotspots and
 * addUsers, and each call triggers a full refresh. Positions map to userList indices by
 * subtracting one while the hotspot row is present. getItemViewType gives that row type 0 so that
 * onCreateViewHolder builds the nested holder for it.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.Country
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.editor.BaseUserViewHolder
import com.alvira.datingapp.views.editor.BaseViewHolder
import com.alvira.datingapp.views.editor.StreamItemViewHolder

open class StreamAdapter(context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val hotspots = ArrayList<Country>()
    private val userList = ArrayList<User>()

    private val context = context

    inner class HotspotsHolder(context: Context, v: View) : BaseViewHolder(v) {

        /**
         * Each hotspot holder gets its own HotspotAdapter and is handed the outer adapter's
         * hotspots list when bound.
         */
        private val adapter: HotspotAdapter = HotspotAdapter(context)
        private val recyclerView: RecyclerView = v.findViewById(com.alvira.datingapp.R.id.itm_nsted_recyl_nestedListView)

        init {
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.setHasFixedSize(true)
        }

        fun bindHotspots() {
            adapter.setHotspots(hotspots)
        }
    }

    fun hasItems(): Boolean = hasUsers() || hasHotspots()

    fun hasHotspots(): Boolean = !hotspots.isEmpty()

    fun hasUsers(): Boolean = !userList.isEmpty()

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        // The hotspot row takes position 0 when there are hotspots
        val newPos = i - if (hotspots.isEmpty()) 0 else 1
        // Only the hotspot holder is skipped here. Every other holder must be a
        // BaseUserViewHolder, and it receives the user along with the shifted index.
        if (holder is HotspotsHolder) {
            holder.bindHotspots()
        } else {
            (holder as BaseUserViewHolder).bind(userList[newPos], newPos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        if (i == 0) {
            return HotspotsHolder(context, inflater.inflate(R.layout.item_nested_recyclerview, parent, false))
        }
        // Any type other than 0 builds a StreamItemViewHolder, which onBindViewHolder then casts
        // to BaseUserViewHolder.
        return StreamItemViewHolder(context, inflater.inflate(R.layout.item_stream_alternative, parent, false), true, false, false, false)
    }

    fun addHotspots(hotspots: List<Country>) {
        // Appends without removing duplicates, so adding the same countries twice lists them
        // twice.
        this.hotspots.addAll(hotspots)
        notifyDataSetChanged()
    }

    fun addUsers(users: List<User>) {
        // Appends to the end of the list, and the full refresh rebinds every row, including the
        // hotspot row.
        userList.addAll(users)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, 10 users with hotspots give 11 rows, 10 users without hotspots give 10
        // rows, and no users and no hotspots give 0.
        return userList.size + if (hotspots.isEmpty()) 0 else 1
    }

    override fun getItemId(i: Int): Long {
        // Uses the position as the id, so a user's id moves by one when the hotspot row first
        // appears.
        return i.toLong()
    }

    override fun getItemViewType(i: Int): Int {
        return if (hasHotspots() && i == 0) 0 else 1
    }
}
