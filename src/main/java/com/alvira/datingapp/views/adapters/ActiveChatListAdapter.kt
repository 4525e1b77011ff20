/*
 * Shows chats in a RecyclerView, one row per Chat with the user's name, avatar and an online dot.
 * setChats replaces the adapter's own list and redraws every row. Each holder keeps the chat it
 * last bound, so a tap reports that chat to the ChatActionListener.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.widgets.NetworkImage

class ActiveChatListAdapter(private val context: Context, val listener: ChatListAdapter.ChatActionListener) : RecyclerView.Adapter<ActiveChatListAdapter.ChatViewHolder>() {

  private val inflater = LayoutInflater.from(this.context)
  private val chats = ArrayList<Chat>()

  override fun getItemId(i: Int): Long {
    return i.toLong()
  }

  override fun getItemCount(): Int {
    return this.chats.size
  }

  override fun onBindViewHolder(chatViewHolder: ChatViewHolder, i: Int) {
    chatViewHolder.bind(this.chats[i])
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ChatViewHolder {
    val inflate = this.inflater.inflate(R.layout.item_list_chat_active, viewGroup, false)
    return ChatViewHolder(inflate)
  }

  /**
   * Copies the entries into the adapter's own list, so later changes to the caller's list leave
   * the rows alone until setChats runs again.
   */
  fun setChats(chats: ArrayList<Chat>) {
    this.chats.clear()
    this.chats.addAll(chats)
    notifyDataSetChanged()
  }

  inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var chat: Chat? = null
    private val avatarImage: NetworkImage = itemView.findViewById(ResourceIds.itm_lst_chat_actv_image)
    private val nameView: TextView = itemView.findViewById(ResourceIds.itm_lst_chat_actv_name)
    private val onlineIndicator: ImageView = itemView.findViewById(ResourceIds.itm_lst_chat_actv_online)
    fun bind(chat: Chat) {
      this.chat = chat
      // Needs chat.user to be non-null, since a null user throws here.
      nameView.text = chat.user!!.name
      avatarImage.setImageByUser(chat.user!!)
      onlineIndicator.visibility = if (chat.user!!.online) View.VISIBLE else View.GONE
    }

    init {
      // The listener is set once per holder and reads the chat field at tap time. After recycling
      // it reports the most recently bound chat, and a tap before any bind does nothing.
      itemView.setOnClickListener { chat?.let { listener.onChatClick(it) } }
    }
  }
}
