/*
 * Runs a chat screen for one foreign user passed in as Gson JSON. Once the chat is loaded,
 * setupList builds the ChatAdapter and loads pages of history through MessageRepository, asking
 * for older ones whenever the list reaches its top; loading and allLoaded keep requests one at a
 * time. Sending looks up a ShopItem of the wanted type through UnlockRepository and hands it to
 * sendShopItemMessage, whose SentCallback adds or updates the row. Event-bus messages for this
 * user update the adapter while it exists.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvira.datingapp.badge.event.MessageDeleteEvent
import com.alvira.datingapp.badge.event.MessageEvent
import com.alvira.datingapp.badge.event.MessageUpdatedEvent
import com.alvira.datingapp.chat.repository.ChatRepository
import com.alvira.datingapp.chat.repository.MessageRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UnlockRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.model.User
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.payments.methods.SentMessageResult
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.adapters.ChatAdapter
import com.alvira.datingapp.views.adapters.GiftAdapter
import com.alvira.datingapp.widgets.NetworkImage
import com.appspartner.flirtme.R
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The conversation with one user: the history page by page (older pages when scrolled to the
 * top), text, kisses, gifts and GIFs, each paid with its shop item's price or a free item, resend
 * and delete of a message the coins did not cover, and the chat marked read while it is open.
 * The result carries the user's id so the chat list can refresh that row.
 */
class ChatActivity : BasicActivity() {

    /**
     * Set in onCreate before any view or callback uses it.
     */
    private lateinit var foreignUser: User
    /**
     * Null until the chat has loaded; paging, send callbacks and events do nothing before then.
     */
    private var adapter: ChatAdapter? = null
    private var loading = false
    private var allLoaded = false
    private val messageRepository by lazy { MessageRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = intent.getStringExtra(EXTRA_USER)
        val myUser = UserRepository(this).getCurrentUser()
        // Without the passed user or a signed-in own user the screen closes before any layout is
        // set.
        if (json == null || myUser == null) {
            finish()
            return
        }
        foreignUser = ProfileActivity.parseUser(json)
        setContentView(R.layout.activity_chat)
        setSupportActionBar(findViewById(R.id.act_chat_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.act_chat_name).text = foreignUser.name
        findViewById<NetworkImage>(R.id.act_chat_image).setImageByUser(foreignUser)
        findViewById<View>(R.id.act_chat_toolbar).setOnClickListener { ProfileActivity.start(this, foreignUser) }
        // Set up front so that the result carries the user's id however the screen is left.
        setResult(Activity.RESULT_OK, Intent().putExtra("userId", foreignUser.userId))

        ChatRepository(this).loadChat(foreignUser.userId, object : ResultCallback<Chat>() {
            override fun onFirstResult(result: Chat) = setupList(myUser.userId, result.icebreaker)
            // A failed chat load still shows the list, only without the icebreaker.
            override fun onError(e: Exception?) = setupList(myUser.userId, false)
        })

        val settings = AppState.get(this).client.viewSettings
        findViewById<View>(R.id.act_chat_btSend).setOnClickListener { sendText() }
        findViewById<View>(R.id.act_chat_btKiss).setOnClickListener { sendItemOfType(ExtraOption.KISS) }
        val giftButton = findViewById<View>(R.id.act_chat_btGift)
        // The button appears when gifts or GIFs are enabled, and toggleGifts requests only the
        // enabled types.
        giftButton.visibility = if (settings.isGift || settings.isGiphy) View.VISIBLE else View.GONE
        giftButton.setOnClickListener { toggleGifts(settings.isGift, settings.isGiphy) }
    }

    private fun setupList(myUserId: String, showIcebreaker: Boolean) {
        // The chat may load after the screen has started closing; then no list is built.
        if (isFinishing) return
        val list = findViewById<RecyclerView>(R.id.act_chat_listView)
        // Stacking from the end keeps the newest messages at the bottom, where the list opens.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        adapter = ChatAdapter(this, myUserId, showIcebreaker, foreignUser, object : ChatAdapter.MessageActionListener {
            override fun onMessageResend(message: ChatMessage) = messageRepository.sendMessage(message, SentCallback(false))
            override fun onMessageDelete(message: ChatMessage) = messageRepository.deleteMessage(message)
        })
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false at the top, which asks for the next older page;
                // loadPage ignores the call while a page is loading.
                if (!recyclerView.canScrollVertically(-1)) loadPage()
            }
        })
        loadPage()
    }

    private fun loadPage() {
        val adapter = adapter ?: return
        if (loading || allLoaded) return
        loading = true
        // The adapter's first message time tells the repository where the next page of history
        // starts.
        messageRepository.loadMessages(foreignUser.userId, adapter.getFirstMessageTime(), PAGE_SIZE, object : ResultCallback<PagedList<ChatMessage>>() {
            override fun onBeforeResult(result: PagedList<ChatMessage>) {
                adapter.setMessages(result.items)
                // The repository's flag says that the history is complete.
                allLoaded = result.hasMore
                loading = false
            }

            override fun onStart() {
                loading = false
            }
        })
    }

    private fun toggleGifts(gifts: Boolean, gifs: Boolean) {
        val list = findViewById<RecyclerView>(R.id.act_chat_giftList)
        // A second tap while the tray is open closes it without reloading.
        if (list.visibility == View.VISIBLE) {
            list.visibility = View.GONE
            return
        }
        val items = ArrayList<ShopItem>()
        // One request per enabled type; each result is appended to items and the adapter is
        // rebuilt with a copy, so with both types the tray first shows one type, then both.
        val types = listOfNotNull(if (gifts) ExtraOption.GIFT else null, if (gifs) ExtraOption.GIF else null)
        for (type in types) {
            UnlockRepository(this).getItemsByType(type, object : ResultCallback<List<ShopItem>>() {
                override fun onFirstResult(result: List<ShopItem>) {
                    items.addAll(result)
                    list.layoutManager = LinearLayoutManager(this@ChatActivity, RecyclerView.HORIZONTAL, false)
                    list.adapter = GiftAdapter(this@ChatActivity, ArrayList(items), object : GiftAdapter.GiftSelectListener {
                        override fun onGiftSelected(item: ShopItem) {
                            // Choosing an item closes the tray and sends it without text.
                            list.visibility = View.GONE
                            send(item, "")
                        }
                    })
                    list.visibility = View.VISIBLE
                }
            })
        }
    }

    private fun sendText() {
        val input = findViewById<EditText>(R.id.act_chat_input)
        val text = input.text.toString().trim()
        // Whitespace-only input is dropped; the field is cleared before the item lookup, so the
        // text lives on only in the send call.
        if (TextUtils.isEmpty(text)) return
        input.setText("")
        sendItemOfType(ExtraOption.MESSAGE, text)
    }

    private fun sendItemOfType(type: ExtraOption, text: String = "") {
        UnlockRepository(this).getItemsByType(type, object : ResultCallback<List<ShopItem>>() {
            override fun onFirstResult(result: List<ShopItem>) {
                // The first item of the type is used; an empty list sends nothing.
                result.firstOrNull()?.let { send(it, text) }
            }
        })
    }

    private fun send(item: ShopItem, text: String) {
        // Nothing is sent when no own user is stored.
        val myUser = UserRepository(this).getCurrentUser() ?: return
        messageRepository.sendShopItemMessage(myUser, foreignUser, item, text, SentCallback(true))
    }

    /**
     * isNew is true for a fresh send, which adds a row, and false for a resend, which updates the
     * existing one.
     */
    private inner class SentCallback(private val isNew: Boolean) : ResultCallback<SentMessageResult>() {
        override fun onFirstResult(result: SentMessageResult) {
            val adapter = adapter ?: return
            if (isNew) adapter.addMessage(result.sentMessage) else adapter.updateMessage(result.sentMessage)
            // A message the coins did not cover waits with resend and delete; buying coins is offered.
            if (result.sentMessage.notEnoughCoins) startActivity(PurchaseActivity.createIntent(this@ChatActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the front, so the chat is marked read again each time it is
        // shown.
        AppState.get(this).countManager.markChatRead(this, foreignUser.userId)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Events are matched by the foreign user's id, so messages of other chats are ignored.
     */
    private fun isOfThisChat(message: ChatMessage) = message.foreignUserId == foreignUser.userId

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (isOfThisChat(event.message)) adapter?.addMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageUpdatedEvent) {
        if (isOfThisChat(event.message)) adapter?.updateMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageDeleteEvent) {
        if (isOfThisChat(event.message)) adapter?.removeMessage(event.message)
    }

    companion object {
        private const val EXTRA_USER = "user"
        /**
         * Number of messages asked for per history page.
         */
        private const val PAGE_SIZE = 20

        /**
         * The user travels as Gson JSON and is read back in onCreate by ProfileActivity.parseUser.
         */
        fun createIntent(context: Context, user: User): Intent =
            Intent(context, ChatActivity::class.java).putExtra(EXTRA_USER, Gson().toJson(user))

        fun start(context: Context, user: User) {
            context.startActivity(createIntent(context, user))
        }
    }
}
