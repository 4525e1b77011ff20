/*
 * Shows a chat list in a RecyclerView whose first row, when there are active chats, is a
 * horizontal nested list of those chats; every other row is one entry from chats. The two lists
 * are kept apart, and every position calculation subtracts one whenever activeChats is non-empty.
 * Chats are located by foreignUserId. updateChat and prependChat use that lookup to replace, move
 * or insert entries, and updateChatAt keeps the list ordered by lastMessageTime. Avatar and row
 * taps pass the bound Chat to the ChatActionListener.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.widgets.NetworkImage

class ChatListAdapter(context: Context, listener: ChatListAdapter.ChatActionListener) : RecyclerView.Adapter<ChatListAdapter.BaseChatHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * activeChats feeds only the nested row. chats holds the regular rows in display order, which
     * updateChatAt expects to run newest first by lastMessageTime.
     */
    private val activeChats = ArrayList<Chat>()
    private val chats = ArrayList<Chat>()
    val context: Context = context
    val listener: ChatActionListener = listener

    inner abstract class BaseChatHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Each nested holder builds its own ActiveChatListAdapter on the outer listener, so taps
     * inside the horizontal row reach the same ChatActionListener as regular rows.
     */
    inner class NestedChatsHolder(context: Context, v: View) : BaseChatHolder(v) {
        private val adapter: ActiveChatListAdapter
        private val recyclerView: RecyclerView

        init {
            adapter = ActiveChatListAdapter(context, listener)
            recyclerView = v.findViewById(com.alvira.datingapp.R.id.itm_nsted_recyl_nestedListView)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.setHasFixedSize(true)
        }

        fun setChats(chats: ArrayList<Chat>) {
            adapter.setChats(chats)
        }
    }

    inner class ChatItemHolder(v: View) : BaseChatHolder(v) {
        /**
         * Set by bindChat. The click handlers read it, so a tap before the first bind does
         * nothing.
         */
        private var chat: Chat? = null
        private val avatarImage = v.findViewById<NetworkImage>(com.alvira.datingapp.R.id.itm_lst_chat_image)
        private val nameView = v.findViewById<TextView>(com.alvira.datingapp.R.id.itm_lst_chat_name)
        private val messageView = v.findViewById<TextView>(com.alvira.datingapp.R.id.itm_lst_chat_message)
        private val timeView = v.findViewById<TextView>(com.alvira.datingapp.R.id.itm_lst_chat_time)
        private val badgeView = v.findViewById<TextView>(com.alvira.datingapp.R.id.itm_lst_chat_badge)
        private val messageImage = v.findViewById<NetworkImage>(com.alvira.datingapp.R.id.itm_lst_chat_messageImage)
        private val icebreakerIcon = v.findViewById<ImageView>(com.alvira.datingapp.R.id.itm_lst_chat_icebreaker)

        init {

            avatarImage.setOnClickListener { view ->
                val chat = chat
                if (chat != null) {
                    listener.onAvatarClick(chat)
                    badgeView
                }
            }

            v.setOnClickListener {
                val chat = chat
                if (chat != null) {
                    listener.onChatClick(chat)
                }
            }
        }

        fun bindChat(chat: Chat) {
            this.chat = chat

            // Name and avatar are written only when the chat's user has a non-empty userId.
            if (!TextUtils.isEmpty(chat.user.userId)) {
                nameView.setText(chat.user.name)
                avatarImage.setImageByUser(chat.user)
            }

            icebreakerIcon.visibility = if (chat.icebreaker) View.VISIBLE else View.GONE

            // hasImage also decides the text below: a chat whose last message is only an image
            // shows empty text instead of the empty-chat string.
            val hasImage = !TextUtils.isEmpty(chat.lastMessageImage)
            if (hasImage) {
                messageImage.setImageUrl(chat.lastMessageImage!!)
                messageImage.visibility = View.VISIBLE
            } else {
                messageImage.visibility = View.GONE
            }

            if (TextUtils.isEmpty(chat.lastMessageText)) {
                if (!hasImage) {
                    messageView.text = context.getString(R.string.empty_chat_message)
                    messageView.setTypeface(messageView.typeface, Typeface.ITALIC)
                } else {
                    messageView.text = ""
                }
            } else {
                // Resets the italic style that a recycled holder may still carry from an earlier
                // empty chat.
                messageView.setTypeface(Typeface.create(messageView.typeface, Typeface.NORMAL))
                messageView.text = chat.lastMessageText
            }

            // Picks the short date format when DateHelpers.isDifferentDay is true for
            // lastMessageTime, otherwise the time-only format.
            timeView.text = DateHelpers.formatRelativeDate(context, chat.lastMessageTime, if (DateHelpers.isDifferentDay(chat.lastMessageTime)) DateFormatType.FRONTEND_DATE_SHORT_WITH_TODAY else DateFormatType.FRONTEND_TIME)

            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7". Zero or below hides the
            // badge.
            if (chat.newMessageCount > 0) {
                badgeView.text = if (chat.newMessageCount > 99) "99+" else chat.newMessageCount.toString() + ""
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.GONE
            }
        }
    }

    interface ChatActionListener {
        fun onAvatarClick(chat: Chat)
        fun onChatClick(chat: Chat)
    }

    /**
     * Chats are matched by foreignUserId, not identity; returns the first match or -1 when none
     * matches, including on an empty list.
     */
    private fun indexOfChat(foreignUserId: String?): Int {
        var i = 0
        val countChats = chats.size
        while (i < countChats) {
            if (foreignUserId == chats[i].foreignUserId) {
                return i
            }
            i++
        }
        return -1
    }

    fun addChats(newItems: List<Chat>) {
        chats.addAll(newItems)
        notifyDataSetChanged()
    }

    fun removeChat(item: Chat) {
        val chatIndex = indexOfChat(item.foreignUserId)
        if (chatIndex >= 0) {
            chats.removeAt(chatIndex)
            // The list index is shifted into an adapter position, so index 2 becomes position 3
            // while the nested row is shown.
            notifyItemRemoved(chatIndex + if (hasActiveChats()) 1 else 0)
        }
    }

    /**
     * Returns the backing list itself, so changes made through it send no notification to the
     * RecyclerView.
     */
    fun getChats(): ArrayList<Chat> {
        return chats
    }

    fun getFirstChatTime(): Long {
        // Reads the first chat in list order and falls back to 0 when there are no chats.
        return chats.firstOrNull()?.lastMessageTime ?: 0
    }

    fun hasActiveChats(): Boolean {
        return !activeChats.isEmpty()
    }

    override fun getItemCount(): Int {
        return chats.size + (if (hasActiveChats()) 1 else 0)
    }

    override fun onBindViewHolder(holder: BaseChatHolder, position: Int) {
        if (holder is NestedChatsHolder) {
            holder.setChats(activeChats)
        } else {
            val holder = holder as ChatItemHolder
            // Turns the adapter position into a chats index by dropping the nested row's slot,
            // e.g. position 1 becomes index 0 when active chats exist.
            val index = position - (if (hasActiveChats()) 1 else 0)
            val chat = chats[index]
            holder.bindChat(chat)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseChatHolder {
        // getItemViewType returns 0 only for position 0 while active chats exist, and every other
        // type gets a regular chat row.
        if (i == 0) {
            return NestedChatsHolder(context, inflater.inflate(R.layout.item_nested_recyclerview, parent, false))
        }
        return ChatItemHolder(inflater.inflate(R.layout.item_list_chat, parent, false))
    }

    // Active chats are shown together as one nested row at position 0
    fun setActiveChats(newItems: List<Chat>) {
        // Captured before the list is replaced, so the right insert, change or remove event is
        // sent for position 0.
        val hasNoActiveChats = !hasActiveChats()
        activeChats.clear()
        activeChats.addAll(newItems)
        if (hasActiveChats()) {
            if (hasNoActiveChats) {
                notifyItemInserted(0)
            } else {
                notifyItemChanged(0)
            }
        } else if (!hasNoActiveChats) {
            notifyItemRemoved(0)
        }
    }

    /**
     * Uses the position as the id, so ids follow rows rather than chats when rows are inserted or
     * removed.
     */
    override fun getItemId(i: Int): Long = i.toLong()

    override fun getItemViewType(i: Int): Int = if (hasActiveChats() && i == 0) 0 else 1

    /**
     * Removing first keeps a chat with the same foreignUserId from appearing twice; the new chat
     * always lands at the top chat position, just below the nested row.
     */
    fun prependChat(newItem: Chat) {
        removeChat(newItem)
        chats.add(0, newItem)
        notifyItemInserted((if (hasActiveChats()) 1 else 0) + 0)
    }

    /**
     * index is a list index, not an adapter position. A negative index means the chat is not in
     * the list yet and gets inserted by time instead of replaced. Example: times [50,40,30] with
     * index 0 updated to 35 first gives [35,40,30]. The loop then finds 30 at j=2, removes index
     * 0, shifts j to 1 and inserts, giving [40,35,30].
     */
    fun updateChatAt(index: Int, item: Chat) {
        if (index >= 0) {
            chats[index] = item
            notifyItemChanged((if (hasActiveChats()) 1 else 0) + index)
        }

        // Move the chat in front of the first older one, keeping newest first
        var j = 0
        val numChats = chats.size
        while (j < numChats) {
            // Assumes chats are ordered newest first; the loop stops at the first older chat. If
            // none is older, a chat that was not in the list is added at the end below.
            if (item.lastMessageTime > chats[j].lastMessageTime) {
                if (j != index || index < 0) {
                    if (index >= 0) {
                        chats.removeAt(index)
                        // Removing an entry before j shifts later entries left by one, so j is
                        // reduced to keep pointing at the same older chat.
                        if (index < j) {
                            --j
                        }
                    }

                    chats.add(j, item)
                    notifyDataSetChanged()
                }
                break
            }
            j++
        }
        // For a chat that was already in the list, nothing more happens here and it keeps the slot
        // it was written to.
        if (j == numChats && index < 0) {
            chats.add(item)
            notifyDataSetChanged()
        }
    }

    fun updateChat(item: Chat) {
        // indexOfChat gives -1 for an unknown foreignUserId, which makes updateChatAt insert the
        // chat by time or append it.
        updateChatAt(indexOfChat(item.foreignUserId), item)
    }
}
