/*
 * Shows a two-column discovery grid that combines hotspot countries and recommended users in one
 * adapter. When the view is created, the grid's layout manager, spacing and adapter are set up.
 * The list and the error panel are then hidden and the progress bar is shown. Two repository
 * requests run side by side, each with its own callback that writes into the same adapter and
 * switches the same three views: progress bar, list and error panel. Whichever request delivers
 * results first makes the list visible. A connection failure from either request shows the inline
 * error panel instead of a dialog.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserListRepository
import com.alvira.datingapp.network.exceptions.ConnectionException
import com.alvira.datingapp.model.Country
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.adapters.StreamAdapter
import com.alvira.datingapp.widgets.SpacingItemDecoration

/**
 * The fragment used to show the discovery grid.
 */
class DiscoveryFragment : ViewCacheFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            UserListRepository(this)
            val adapter = StreamAdapter(this)

            // Two spans across in vertical orientation, so a 1x1 item fills half a row.
            val layoutManager = SpannedGridLayoutManager(orientation = SpannedGridLayoutManager.Orientation.VERTICAL, 2)

            // The first cell spans both columns only while the adapter holds hotspots. For
            // example, with hotspots, item 0 fills a whole row and items 1 and 2 share the next
            // one; without hotspots, items 0 and 1 share the first row.
            layoutManager.spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup { position ->
                when {
                    position == 0 && adapter.hasHotspots() -> SpanSize(2, 1)
                    else -> SpanSize(1, 1)
                }
            }

            findView<RecyclerView>(ResourceIds.frgmt_discv_listView)!!.let {
                it.layoutManager = layoutManager
            }
            findView<RecyclerView>(ResourceIds.frgmt_discv_listView)!!.addItemDecoration(SpacingItemDecoration(this))
            findView<RecyclerView>(ResourceIds.frgmt_discv_listView)!!.adapter = adapter
            findView<RecyclerView>(ResourceIds.frgmt_discv_listView)!!.setHasFixedSize(true)

            // Starts in the loading state: the list and the error panel are hidden and the spinner
            // is shown until a callback reports a start, results or an error.
            findView<RecyclerView>(ResourceIds.frgmt_discv_listView)?.visibility = View.GONE
            findView<LinearLayout>(ResourceIds.discoveryErrorLayout)?.visibility = View.GONE
            findView<ProgressBar>(ResourceIds.discoveryProgressBar)?.visibility = View.VISIBLE

            val repository = UserListRepository(this)

            repository.getHotspots(object : ResultCallback<List<Country>>() {

                // The list is hidden only if neither request has put items into the adapter yet,
                // so a request that starts after the other has delivered does not hide results
                // already shown.
                override fun onStart() {
                    findView<ProgressBar>(ResourceIds.discoveryProgressBar)?.visibility = View.GONE
                    if (!adapter.hasItems()) {
                        findView<RecyclerView>(ResourceIds.frgmt_discv_listView)?.visibility = View.GONE
                    }
                }

                override fun onFirstResult(results: List<Country>) {
                    // Skips the update once the fragment has lost its activity.
                    if (activity != null) {
                        adapter.addHotspots(results)
                        findView<RecyclerView>(ResourceIds.frgmt_discv_listView)?.visibility = View.VISIBLE
                        findView<ProgressBar>(ResourceIds.discoveryProgressBar)?.visibility = View.GONE
                        findView<LinearLayout>(ResourceIds.discoveryErrorLayout)?.visibility = View.GONE
                    }
                }

                override fun onError(e: Exception?) {
                    // A ConnectionException shows the inline error panel. Any other error, null
                    // included, shows a dialog, but only while the activity is attached and not
                    // finishing.
                    if (e != null && e is ConnectionException) {
                        findView<LinearLayout>(ResourceIds.discoveryErrorLayout)?.visibility = View.VISIBLE
                    } else if (activity != null && !activity!!.isFinishing) {
                        DialogUtils.showErrorForException(activity!!, e)
                    }
                }
            })

            repository.getRecommendedUsers(object : ResultCallback<List<User>>() {

                override fun onStart() {
                    findView<ProgressBar>(ResourceIds.discoveryProgressBar)?.visibility = View.GONE
                    if (!adapter.hasItems()) {
                        findView<RecyclerView>(ResourceIds.frgmt_discv_listView)?.visibility = View.GONE
                    }
                }

                // Handled the same way as the hotspot callback, except that the results are added
                // as users.
                override fun onFirstResult(results: List<User>) {
                    if (activity != null) {
                        adapter.addUsers(results)
                        findView<RecyclerView>(ResourceIds.frgmt_discv_listView)?.visibility = View.VISIBLE
                        findView<ProgressBar>(ResourceIds.discoveryProgressBar)?.visibility = View.GONE
                        findView<LinearLayout>(ResourceIds.discoveryErrorLayout)?.visibility = View.GONE
                    }
                }

                override fun onError(e: Exception?) {
                    if (e != null && e is ConnectionException) {
                        findView<LinearLayout>(ResourceIds.discoveryErrorLayout)?.visibility = View.VISIBLE
                    } else if (activity != null && !activity!!.isFinishing) {
                        DialogUtils.showErrorForException(activity!!, e)
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_discovery, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Looks up a view in the fragment's layout, null once the layout is gone.
    private fun <T : View> findView(id: Int): T? = view?.findViewById(id)

}
