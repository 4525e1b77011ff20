/*
 * Holds the users shown in a user stream and builds one of several holder types from the style
 * string given at construction. Users arrive either as match states, whose timestamp is copied
 * onto the user and which can go at the front or the back, or as plain users appended at the end.
 * getLastItemId returns the last user's timestamp, updateUserState changes one user's activity in
 * place, and the companion supplies span sizes for a spanned grid.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.editor.BaseUserViewHolder
import com.alvira.datingapp.views.editor.GridViewHolder
import com.alvira.datingapp.views.editor.RoundGridViewHolder
import com.alvira.datingapp.views.editor.StreamItemViewHolder

open class UserStreamAdapter(
    private val context: Context,
    private val style: String,
    private val animated: Boolean,
    private val alternative: Boolean
) :
    RecyclerView.Adapter<BaseUserViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val items: ArrayList<User> = ArrayList<User>()

    fun addItems(items: List<MatchState>) {
        for (matchState in items) {
            // Copying the match timestamp here is what getLastItemId later reads. Users added
            // through appendUsers keep whatever timestamp they already carry.
            matchState.user.timestamp = matchState.timestamp

            this.items.add(matchState.user)
        }
        notifyDataSetChanged()
    }

    fun appendUsers(users: List<User>) {
        val start = this.items.size
        this.items.addAll(users)
        // Only the new range is announced, starting at the old size. For example, 10 existing
        // users plus 5 new ones notifies positions 10 to 14.
        notifyItemRangeInserted(start, users.size)
    }

    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    fun getLastItemId(): Long {
        val lastItem = this.items.lastOrNull()
        // This returns the last user's timestamp widened to Long, or 0 when the list is empty.
        return (if (lastItem != null) lastItem.timestamp else 0).toLong()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun prependItems(items: List<MatchState>) {
        // Inserting at index 0 in reverse keeps the incoming order. For [a, b], b is inserted
        // first and then a goes in front of it, giving a, b, then the old items.
        for (matchState in items.reversed()) {
            matchState.user.timestamp = matchState.timestamp

            this.items.add(0, matchState.user)
        }
        notifyDataSetChanged()
    }

    fun updateUserState(userId: String, state: ActivityType) {
        // The loop stops at the first matching user. An unknown userId changes nothing and
        // triggers no refresh.
        for (i in this.items.indices) {
            if (userId == this.items.get(i).userId) {
                this.items.get(i).state = state
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onBindViewHolder(holder: BaseUserViewHolder, position: Int) {
        holder.bind(this.items.get(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseUserViewHolder {
        val holder: BaseUserViewHolder

        // Any other style, including "old" when alternative is set, falls through to the
        // alternative stream layout.
        if (style == "simple") {
            holder = GridViewHolder(
                this.context,
                inflater.inflate(R.layout.item_stream_grid, parent, false)
            )
        } else if (style == "simpleRound") {
            holder = RoundGridViewHolder(
                this.context,
                inflater.inflate(R.layout.item_stream_grid_round, parent, false)
            )
        } else if (style == "old" && !alternative) {
            holder = StreamItemViewHolder(
                this.context,
                inflater.inflate(R.layout.item_stream, parent, false),
                false,
                animated
            )
        } else {
            holder = StreamItemViewHolder(
                this.context,
                inflater.inflate(R.layout.item_stream_alternative, parent, false),
                true,
                animated,
                false,
                alternative
            )
        }

        return holder
    }

    companion object {
        /**
         * A featured position gets a 2 by 2 cell and every other position 1 by 1. So positions 0,
         * 3 and 6 are large, while 1, 2, 4 and 5 are small.
         */
        fun getSpanSize(position: Int): SpanSize {
            return if (isFeatured(position)) SpanSize(
                2,
                2
            ) else SpanSize(1, 1)
        }

        // Every third item is shown enlarged
        fun isFeatured(position: Int): Boolean {
            return position % 3 == 0
        }
    }
}
