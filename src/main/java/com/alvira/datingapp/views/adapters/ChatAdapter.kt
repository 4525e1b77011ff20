/*
 * Feeds a RecyclerView with a chat conversation, kept as a flat list in which each message is
 * preceded, where its day changes, by a null entry that is drawn as a day header. An optional
 * icebreaker row sits at adapter position 0, and a single empty-state row stands in when the list
 * has no entries. Every adapter position is therefore the list index plus one when showIcebreaker
 * is set, and the view-type, bind and notify code all apply that shift. setMessages prepends an
 * older page, addMessage appends, and updateMessage and removeMessage find entries through
 * indexOfMessage; sent rows report resend and delete taps to the listener.
 */
package com.alvira.datingapp.views.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.widgets.NetworkImage
import kotlinx.android.synthetic.main.item_chat_date.view.*
import kotlinx.android.synthetic.main.item_chat_icebreaker.view.*
import kotlinx.android.synthetic.main.item_chat_receive.view.*
import kotlinx.android.synthetic.main.item_chat_send.view.*

class ChatAdapter(
    val activity: Activity,
    private val myUserId: String,
    val showIcebreaker: Boolean,
    val foreignUser: User,
    private val listener: MessageActionListener
) : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    // Receives the resend and delete taps from sent-message rows; the adapter only forwards the
    // bound message and changes no list state itself.
    interface MessageActionListener {
        fun onMessageResend(message: ChatMessage)
        fun onMessageDelete(message: ChatMessage)
    }

    // View type ids returned by getItemViewType; TYPE_SENT is never matched by name in
    // onCreateViewHolder but is served by its else branch.
    private val TYPE_RECV = 2
    private val TYPE_SENT = 100
    private val TYPE_DATE = 0x1
    private val TYPE_EMPTY = 0
    private val TYPE_ICEBREAKER = 3

    private val inflater = LayoutInflater.from(activity)
    // Messages in display order, with null entries marking day headers; a header is always
    // followed by the message whose date it shows.
    val items = ArrayList<ChatMessage?>()

    fun addMessage(newItem: ChatMessage) {
        // Taken before the header is added, so the inserted range covers it too.
        val start = itemCount
        val wasEmpty = items.isEmpty()
        // The first message of an empty list always gets a header; later ones only when their day
        // differs from the current last message.
        if (items.size > 0) {
            if (DateHelpers.isDifferentDay(newItem.timestamp, items.last()!!.timestamp)) {
                items.add(null)
            }
        } else {
            items.add(null)
        }
        items.add(newItem)
        // In an empty chat the empty-state row turns into the header, so the list is redrawn.
        if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(start, itemCount - start)
    }

    // Matches on a positive server id, a positive local id, or a non-empty client id from the same
    // user, so a message still waiting for its server id can be found; returns the first hit or
    // -1.
    private fun indexOfMessage(message: ChatMessage): Int {
        for (i in items.indices) {
            val item = items[i]
            if (item != null && (item.messageId > 0 && item.messageId == message.messageId
                    || item.localId > 0 && item.localId == message.localId
                    || !TextUtils.isEmpty(item.clientMessageId) && item.clientMessageId == message.clientMessageId
                        && item.userId == message.userId)) {
                return i
            }
        }
        return -1
    }

    // Drops a header together with its message when that message was the only one of its day, e.g.
    // [null, m1, null, m2] removing m2 at index 3 removes indices 3 and 2, leaving first = 2 and
    // count = 2.
    fun removeMessage(message: ChatMessage) {
        val index = indexOfMessage(message)
        if (index >= 0) {
            var first = index
            var count = 1
            if (index > 0) {
                // A header is only orphaned if the next entry is another header or there is none;
                // otherwise the header stays for the following message of the same day.
                if (items[index - 1] == null) {
                    if (items.size <= index + 1 || items[index + 1] == null) {
                        items.removeAt(index)
                        items.removeAt(index - 1)
                        first = index - 1
                        count = 2
                    } else {
                        items.removeAt(index)
                    }
                } else {
                    items.removeAt(index)
                }
            } else {
                items.removeAt(index)
            }
            // Rows follow the icebreaker row; an emptied chat shows its empty-state row again.
            if (items.isEmpty()) notifyDataSetChanged()
            else notifyItemRangeRemoved(first + (if (showIcebreaker) 1 else 0), count)
        }
    }

    /**
     * Timestamp of the first message after the leading date header, 0 if there is none
     */
    fun getFirstMessageTime(): Long {
        if (items.size > 1 && items[1] != null) {
            return items[1]!!.timestamp
        }
        return 0
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        if (items.size > 0 && holder !is IcebreakerViewHolder) {
            var realPosition = if (holder is DateViewHolder) {
                position + 1
            } else {
                position
            }
            holder.bind(items[realPosition - (if (showIcebreaker) 1 else 0)]!!)
        } else {
            holder.bind(null)
        }
    }

    // Empty-state rows reuse the date-header layout and only change its text.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return when (viewType) {
            TYPE_EMPTY -> {
                EmptyChatViewHolder(inflater.inflate(R.layout.item_chat_date, parent, false))
            }
            TYPE_DATE -> {
                DateViewHolder(inflater.inflate(R.layout.item_chat_date, parent, false))
            }
            TYPE_RECV -> {
                ReceivedMessageViewHolder(inflater.inflate(R.layout.item_chat_receive, parent, false))
            }
            TYPE_ICEBREAKER -> {
                IcebreakerViewHolder(inflater.inflate(R.layout.item_chat_icebreaker, parent, false))
            }
            else -> {
                SentMessageViewHolder(inflater.inflate(R.layout.item_chat_send, parent, false), listener)
            }
        }
    }

    // Prepends an older page. The existing leading header is removed, headers are rebuilt for the
    // new messages, and one is put back before the old first message only if its day differs from
    // the last new message; otherwise that message continues under the new page's last header.
    fun setMessages(newItems: List<ChatMessage>) {
        if (newItems.isNotEmpty()) {
            if (items.size > 1) {
                items.removeAt(0) // First date is removed if we add new messages
            }
            var needsDate = false
            if (items.size > 0) {
                if (DateHelpers
                        .isDifferentDay(newItems.last().timestamp, items[0]!!.timestamp)) {
                    needsDate = true
                }
            }
            // Compared against 0 on the first pass, then against the last day that received a
            // header, so a header is inserted whenever the day changes within the page.
            var lastTimeStampSeen: Long = 0
            var myIndex = 0
            for (i in 0 until newItems.size) {
                if (DateHelpers.isDifferentDay(lastTimeStampSeen, newItems[i].timestamp)) {
                    lastTimeStampSeen = newItems[i].timestamp
                    // myIndex counts from the front, so new entries land before the existing ones
                    // in the order given.
                    items.add(myIndex, null)
                    myIndex++
                }
                items.add(myIndex, newItems[i])
                myIndex++
            }
            if (needsDate) {
                items.add(myIndex, null)
            }
            // Positions shift throughout the list, so a full redraw is used instead of range
            // notifications.
            notifyDataSetChanged()
        }
    }

    fun updateMessage(message: ChatMessage) {
        val index = indexOfMessage(message)
        if (index >= 0) {
            // Replaces the entry in place. Headers and positions stay unchanged; rows follow the
            // icebreaker row.
            items[index] = message
            notifyItemChanged(index + (if (showIcebreaker) 1 else 0))
        }
    }

    override fun getItemCount(): Int {
        // At least one row is shown even with no entries, e.g. an empty chat with the icebreaker
        // on has two rows: icebreaker and empty-state.
        return Math.max(items.size, 1) + (if (showIcebreaker) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        if (showIcebreaker && position == 0) {
            return TYPE_ICEBREAKER
        } else if (items.size > 0) {
            // The icebreaker shift turns the adapter position into a list index; a null entry is a
            // header, anything else is sent or received by comparing its userId with myUserId.
            val me = items[position - (if (showIcebreaker) 1 else 0)]
            if (me != null) {
                return if(me.userId != myUserId){
                    TYPE_RECV
                } else {
                    TYPE_SENT
                }
            } else {
                return TYPE_DATE
            }
        } else {
            return TYPE_EMPTY
        }
    }

    // The position itself is the id, so an id follows the row's slot rather than the message in
    // it.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // One bind entry point for all row kinds; only the icebreaker and empty-state rows accept
    // null.
    abstract inner class MessageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        abstract fun bind(message: ChatMessage?)
    }

    inner class IcebreakerViewHolder(v: View) : MessageViewHolder(v) {

        private val icebreakerText: TextView = v.itm_chat_icebrk_icebreakerText

        override fun bind(message: ChatMessage?) {
            // Fills the foreign user's name into the header string by replacing the placeholder
            // string resource.
            if(showIcebreaker){
                icebreakerText.text = activity.getString(R.string.icebreaker_chat_header).replace(activity.getString(R.string.placeholder_username),
                    foreignUser.name)
                icebreakerText.visibility = View.VISIBLE
            } else {
                icebreakerText.visibility = View.GONE
            }
        }
    }

    inner class EmptyChatViewHolder(v: View) : MessageViewHolder(v) {

        private val emptyText: TextView = v.itm_chat_date_date

        override fun bind(message: ChatMessage?) {
            emptyText.text = activity.getString(R.string.empty_chat_message)
        }
    }

    inner class DateViewHolder(v: View) : MessageViewHolder(v) {

        private val dateText: TextView = v.itm_chat_date_date

        /**
         * The message passed here is the one after the header, see onBindViewHolder, so the text
         * is that message's relative date.
         */
        override fun bind(message: ChatMessage?) {
            dateText.text = DateHelpers.formatRelativeDate(
                activity, message!!.timestamp,
                DateFormatType.FRONTEND_DATE_LONG_WITH_TODAY)
        }
    }

    inner class SentMessageViewHolder(v: View, val listener: MessageActionListener) : MessageViewHolder(v) {

        private val root = v
        private val messageText: TextView = v.itm_chat_send_text
        private val timeText: TextView = v.itm_chat_send_time
        private val imageView: NetworkImage = v.itm_chat_send_image
        private val coinsBox: View = v.itm_chat_send_littleCoinsBox
        private val giphyBanner: ImageView = v.itm_chat_send_giphyBannerSend
        /**
         * Kept so the click listeners set once in init act on whichever message the recycled
         * holder currently shows.
         */
        private var message: ChatMessage? = null

        init {
            v.itm_chat_send_resend.setOnClickListener {
                if (message != null) {
                    listener.onMessageResend(message!!)
                }
            }
            v.itm_chat_send_delete.setOnClickListener {
                if (message != null) {
                    listener.onMessageDelete(message!!)
                }
            }
        }

        /**
         * Text is hidden when null or blank so an image-only or GIF message shows no empty bubble;
         * the image is shown only for a non-empty URL.
         */
        override fun bind(message: ChatMessage?) {
            this.message = message
            timeText.text = DateHelpers.formatRelativeDate(
                activity, message!!.timestamp,
                DateFormatType.FRONTEND_TIME)
            if (message.message == null || message.message!!.isBlank()) {
                messageText.visibility = View.GONE
            } else {
                messageText.visibility = View.VISIBLE
                messageText.text = message.message
            }
            if (!TextUtils.isEmpty(message.image)) {
                imageView.setImageUrl(message.image!!)
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
            giphyBanner.visibility = if (message.type == ExtraOption.GIF) View.VISIBLE else View.GONE
            // A message the coins did not cover shows the coins box with resend and delete.
            coinsBox.visibility = if (message.notEnoughCoins) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    // Same layout logic as sent rows but with no coins box and no action buttons.
    inner class ReceivedMessageViewHolder(v: View) : MessageViewHolder(v) {

        private val messageText: TextView = v.itm_chat_recve_textReceive
        private val timeText: TextView = v.itm_chat_recve_timeReceive
        private val imageView: NetworkImage = v.itm_chat_recve_imageReceive
        private val giphyBanner: ImageView = v.itm_chat_recve_giphyBanner

        override fun bind(message: ChatMessage?) {
            timeText.text = DateHelpers.formatRelativeDate(
                activity, message!!.timestamp,
                DateFormatType.FRONTEND_TIME)
            if (message.message == null || message.message!!.isBlank()) {
                messageText.visibility = View.GONE
            } else {
                messageText.visibility = View.VISIBLE
                messageText.text = message.message
            }
            if (!TextUtils.isEmpty(message.image)) {
                imageView.setImageUrl(message.image!!)
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
            giphyBanner.visibility = if (message.type == ExtraOption.GIF) View.VISIBLE else View.GONE
        }
    }
}
