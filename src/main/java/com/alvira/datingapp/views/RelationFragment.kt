/*
 * Shows the users of one relation type in a grid and keeps that grid current. onViewCreated builds
 * the adapter, shows the spinner and requests the first page. The list's load-next callback
 * requests each later page through the same loadPage. Each page is fetched from
 * UserListRepository, starting after the adapter's last item. onResume clears the like or visit
 * counter for this type, and relation events reach the fragment only between onStart and onStop.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.badge.event.RelationListEvent
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserListRepository
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.adapters.UserStreamAdapter
import com.alvira.datingapp.widgets.CustomRecyclerView
import com.appspartner.flirtme.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The users in one relation to the own user: who liked them (GET_LIKE), who visited them
 * (GET_VISIT) or their favourites (FAVORITE), newest first, paged. Showing the list clears its
 * tab badge; relations that a sync brings in are put on top.
 */
class RelationFragment : ViewCacheFragment() {

    /**
     * Read from the arguments on each access; build stores the enum's name, so valueOf gives back
     * the same constant. A fragment created without build has no arguments, and requireArguments
     * throws.
     */
    private val type: ActivityType
        get() = ActivityType.valueOf(requireArguments().getString(ARG_TYPE)!!)

    /**
     * Null until onViewCreated; until then loadPage returns at once and events are dropped.
     */
    private var adapter: UserStreamAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        list.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.num_relation_col))
        adapter = UserStreamAdapter(requireContext(), "simple", false, false).also { list.adapter = it }
        list.setOnLoadNextListener(object : CustomRecyclerView.OnLoadNextListener {
            override fun onLoadNext() = loadPage()
        })
        // The spinner stays up until one of the callback's methods hides it.
        view.findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
        loadPage()
    }

    private fun loadPage() {
        // Captured locally so the callback keeps using the adapter that asked for the page.
        val adapter = adapter ?: return
        // getLastItemId is the cursor: each request asks for at most PAGE_SIZE (30) relations
        // after the last item shown.
        UserListRepository(requireContext()).loadRelations(type, adapter.getLastItemId(), PAGE_SIZE, object : ResultCallback<PagedList<MatchState>>() {
            override fun onBeforeResult(result: PagedList<MatchState>) {
                adapter.addItems(result.items)
                // The view may be gone when the answer arrives; the items still go into the
                // adapter, and only the list and spinner updates are skipped.
                view?.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.let {
                    // The repository's flag says that the list is complete.
                    it.allLoaded = result.hasMore
                    it.loading = false
                }
                view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE
            }

            // Clears the loading flag and hides the spinner here as well as in onBeforeResult.
            override fun onStart() {
                view?.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.loading = false
                view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the tab clears its counter again; FAVORITE has no
        // counter to reset.
        val counter = AppState.get(requireContext()).countManager
        when (type) {
            ActivityType.GET_LIKE -> counter.resetLikes(requireContext())
            ActivityType.GET_VISIT -> counter.resetVisits(requireContext())
            else -> {}
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so a RelationListEvent posted while the fragment is
        // stopped does not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * MAIN delivery keeps adapter changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RelationListEvent) {
        // Events for other relation types are ignored; matching items go to the top of the grid.
        if (event.relation == type) adapter?.prependItems(event.items)
    }

    companion object factory {
        private const val ARG_TYPE = "type"
        private const val PAGE_SIZE = 30

        fun build(type: ActivityType): ViewCacheFragment = RelationFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
        }
    }
}
