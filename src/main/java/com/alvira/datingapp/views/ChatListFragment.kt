/*
 * Shows the user's chats in a RecyclerView, filling it page by page through ChatRepository, with
 * an optional block of active chats at the top when the synced view settings enable it.
 * onViewCreated builds the repository, adapter, paging listener, scroll tracker and swipe handler,
 * then loads the first page. Each page result also calls loadChatList. Swiping a row asks for
 * confirmation before deleting the chat. EventBus events, received between onStart and onStop,
 * add, update or remove rows on the main thread, and the shared atTop flag decides whether those
 * changes scroll back to the first row.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.badge.event.ChatUpdatedEvent
import com.alvira.datingapp.badge.event.ChatDeletedEvent
import com.alvira.datingapp.badge.event.ChatAddedEvent
import com.alvira.datingapp.badge.event.SettingsEvent
import com.alvira.datingapp.model.Chat
import com.alvira.datingapp.chat.repository.ChatRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.adapters.ChatListAdapter
import com.alvira.datingapp.widgets.CustomRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatListFragment : ViewCacheFragment() {

    /**
     * Null until onViewCreated; the methods below return early or skip their work while it is
     * null.
     */
    private var adapter: ChatListAdapter? = null
    /**
     * Set once active chats have been delivered; after that, loadChatList reloads only when called
     * with refresh.
     */
    private var dataLoaded: Boolean = false
    /**
     * Remembered when a chat is opened, so onResume can reload that one chat when the user comes
     * back.
     */
    private var selectedUserId: String? = null
    /**
     * Assigned in onViewCreated, so reading it before the view exists throws.
     */
    private lateinit var dataManager: ChatRepository
    /**
     * Kept by the scroll listener; it starts true because a new list begins at its first row.
     */
    private var atTop: Boolean = true

    /**
     * Allows left or right swipes to delete a chat; the 0 passed as drag directions turns off
     * dragging.
     */
    class ChatSwipeCallback(private val fragment: ChatListFragment) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            try {
                val activity = fragment.activity
                // The delete dialog needs a live activity, so the swipe is ignored once it is gone
                // or finishing.
                if (activity == null || activity.isFinishing) return
                // Adapter position can be NO_POSITION (-1) while the row is being removed; the
                // check below skips it.
                var position = viewHolder.adapterPosition

                // The first row is a header when the adapter shows it
                if (position > 0) {
                    val adapter = fragment.adapter
                    if (adapter != null) {
                        // Example: with the header shown, a swipe at adapter position 3 maps to
                        // chats[2]; without the header it maps to chats[3].
                        if (adapter.hasActiveChats()) position--
                    }
                }

                val chats = fragment.adapter?.getChats()
                if (chats != null) {
                    // Skips NO_POSITION and any position past the end of a list that has since
                    // shrunk.
                    if (position >= 0 && chats.size > position) {
                        val userId = chats[position].foreignUserId
                        // Confirming deletes the chat and reloads active chats with refresh so the
                        // header drops it. Cancelling rebinds the row so the swiped view returns.
                        DialogUtils.showDeleteChatDialog(activity, DialogInterface.OnClickListener { dialogInterface, i ->
                            fragment.dataManager.deleteChat(userId)
                            fragment.loadChatList(true)
                            Analytics.trackEvent(fragment.activity, AnalyticsEvent.DELETE_CHAT, AnalyticsParam("foreignUserId", userId))
                        }, DialogInterface.OnClickListener { dialogInterface, i ->
                            fragment.adapter?.notifyItemChanged(viewHolder.adapterPosition)
                        })
                    }
                }
            } catch (e: Exception) {
                Log.e("ChatListFragment", "Error for deleting chat: " + e.toString())
            }
        }

        /**
         * Reordering by drag is not supported, so no move is ever accepted.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Returning 0 flags makes the header row unswipeable while it is shown.
            if (viewHolder.adapterPosition == 0) {
                val adapter = fragment.adapter
                if (adapter != null) {
                    if (adapter.hasActiveChats()) {
                        return 0
                    }
                }
            }
            return super.getMovementFlags(recyclerView, viewHolder)
        }
    }

    /**
     * Fetches all chats for the active block and hands them to the adapter in onBeforeResult. It
     * returns early without a context, when the setting is off, when data is already loaded and
     * refresh is false, or without an adapter.
     */
    private fun loadChatList(refresh: Boolean) {
        val ctx = context ?: return

        // Builds a new SyncRepository on each call only to read the current view settings.
        if (!SyncRepository(ctx).client.viewSettings.isActiveChats) return
        if (dataLoaded && ! refresh) return

        if (adapter == null) return

        dataManager.loadAllChats(object: ResultCallback<List<Chat>>() {
            override fun onBeforeResult(data: List<Chat>) {
                adapter?.let {
                    it.setActiveChats(data)
                    dataLoaded = true
                    // Keeps the list pinned to the top when the header grows, unless the user has
                    // scrolled away.
                    scrollToTopIfAtTop()
                }
            }

            override fun onStart() {}
        })
    }

    /**
     * Requests a page of 20 chats, using the adapter's getFirstChatTime value as the paging
     * anchor.
     */
    private fun loadNextPage() {
        if (adapter == null) return
        dataManager.loadChatsPage(adapter!!.getFirstChatTime(), 20, object: ResultCallback<PagedList<Chat>>() {
            // Clears the loading flag and swaps the progress bar for the list in onStart.
            override fun onStart() {
                view?.findViewById<CustomRecyclerView>(R.id.frgmt_chatlst_listView)?.loading = false
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                view?.findViewById<ViewGroup>(R.id.frgmt_chatlst_listView)?.visibility = View.VISIBLE
            }

            override fun onBeforeResult(data: PagedList<Chat>) {
                adapter?.let {
                    it.addChats(data.items)
                    // Passes refresh as false, so a page result loads active chats only until they
                    // have been loaded once.
                    loadChatList(false)
                    view?.findViewById<CustomRecyclerView>(R.id.frgmt_chatlst_listView)?.allLoaded = data.hasMore
                    view?.findViewById<CustomRecyclerView>(R.id.frgmt_chatlst_listView)?.loading = false
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                    view?.findViewById<ViewGroup>(R.id.frgmt_chatlst_listView)?.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun scrollToTopIfAtTop() {
        if (atTop) {
            view?.findViewById<RecyclerView>(R.id.frgmt_chatlst_listView)?.scrollToPosition(0)
        }
    }

    /**
     * Reloads a single chat and replaces its row in place when the first result arrives.
     */
    private fun refreshChat(userId: String) {
        dataManager.loadChat(userId, object: ResultCallback<Chat>() {
            override fun onFirstResult(data: Chat) {
                adapter?.updateChat(data)
            }
        })
    }

    /**
     * Runs on every return to the fragment: refreshes the last opened chat, then reloads active
     * chats.
     */
    override fun onResume() {
        super.onResume()

        if (!TextUtils.isEmpty(selectedUserId)) {
            refreshChat(selectedUserId!!)
        }

        loadChatList(true)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart, so events posted while the fragment is stopped do not reach it.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity ?: return
        dataManager = ChatRepository(activity)

        val chatListView = view.findViewById<CustomRecyclerView>(R.id.frgmt_chatlst_listView)
        chatListView.layoutManager = LinearLayoutManager(activity)
        // A null chat.user makes the !! below throw; the catch logs the error and the click does
        // nothing.
        adapter = ChatListAdapter(activity, object: ChatListAdapter.ChatActionListener {
            override fun onAvatarClick(item: Chat) {
                try {
                    this@ChatListFragment.activity?.let {
                        ProfileActivity.start(it, item.user!!)
                    }
                } catch (e: Exception) {
                    Log.e("ChatListFragment", "Error for click char profile: " + e.toString())
                }
            }

            override fun onChatClick(chat: Chat) {
                try {
                    this@ChatListFragment.activity?.let {
                        selectedUserId = chat.foreignUserId
                        // Request code 6 is the same one onActivityResult checks before refreshing
                        // a row.
                        startActivityForResult(ChatActivity.createIntent(it, chat.user!!), 6)
                    }
                } catch (e: Exception) {
                    Log.e("ChatListFragment", "Error for click chat: " + e.toString())
                }
            }
        })
        chatListView.adapter = adapter

        // The first page loads right away; later pages load when CustomRecyclerView fires its
        // load-next listener.
        loadNextPage()

        chatListView.setOnLoadNextListener(object: CustomRecyclerView.OnLoadNextListener {
            override fun onLoadNext() {
                loadNextPage()
            }
        })

        chatListView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This cast depends on the LinearLayoutManager set above.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                // findFirstCompletelyVisibleItemPosition gives NO_POSITION when no row is fully
                // visible, and that leaves atTop false.
                atTop = firstVisibleItemPosition == 0
            }
        })

        val swipeHandler = ChatSwipeCallback(this)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(chatListView)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A row is refreshed only for a RESULT_OK from request 6 that carries a userId extra.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && adapter != null && data != null) {
            if (data.hasExtra("userId")) {
                val userId = data.getStringExtra("userId")!!
                refreshChat(userId)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chatlist, container, false)
    }

    /**
     * These handlers run on the main thread because they change the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatDeletedEvent) {
        if (adapter != null) adapter!!.removeChat(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAddedEvent) {
        if (adapter != null) {
            adapter!!.prependChat(event.item)
            // An active chat also triggers a forced reload of the header block.
            if (event.item.isActive) loadChatList(true)
            scrollToTopIfAtTop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatUpdatedEvent) {
        if (adapter != null) {
            adapter!!.updateChat(event.item)
            if (event.item.isActive) loadChatList(true)
            scrollToTopIfAtTop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SettingsEvent) {
        // With isIcebreaker on and no active chats, it asks loadChatList for them, which still
        // requires the isActiveChats view setting. With it off, an empty list clears the header.
        if (event.settings.isIcebreaker && adapter != null && !adapter!!.hasActiveChats()) {
            loadChatList(true)
        }
        else if (!event.settings.isIcebreaker && adapter != null && adapter!!.hasActiveChats()) {
            adapter!!.setActiveChats(listOf())
        }
    }
}
