/*
 * Shows the user's notification list. Once the view exists, it shows a progress bar and asks
 * NotificationSync for notifications; a callback then fills a new NotificationAdapter and swaps
 * the spinner for the list. While started, the fragment is registered on the default EventBus, so
 * each NotificationEvent is appended to that adapter. Resuming the fragment and each event also
 * reset the notification count through AppState.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.badge.event.NotificationEvent
import com.alvira.datingapp.chat.repository.NotificationSync
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.model.Notification
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.adapters.NotificationAdapter
import com.alvira.datingapp.widgets.CustomRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationFragment : ViewCacheFragment() {
    /**
     * Null until the first load result arrives; a live event before then is not shown, because
     * addNotification is skipped through the safe call.
     */
    private var adapter: NotificationAdapter? = null

    /**
     * Does nothing if the fragment is not attached to an activity.
     */
    private fun clearNotifications() {
        activity?.also {
            val appState = AppState.get(it)
            appState.countManager.resetNotifications(it)
        }
    }

    /**
     * Holds the fragment itself rather than capturing it. Every view lookup goes through
     * fragment.view, so if the view is gone when the result arrives those lookups are skipped,
     * though the adapter is still created.
     */
    private class NotificationLoadCallback(private val hostActivity: FragmentActivity, private val fragment: NotificationFragment): ResultCallback<List<Notification>>() {
        override fun onFirstResult(data: List<Notification>) {
            fragment.view?.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.apply {
                layoutManager = LinearLayoutManager(hostActivity)
            }
            // The adapter is filled before it is attached, so the list receives all loaded items
            // at once.
            fragment.adapter = NotificationAdapter(hostActivity)
            fragment.adapter!!.addNotifications(data)
            fragment.view?.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.apply {
                adapter = fragment.adapter
            }
            fragment.view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.apply {
                visibility = View.GONE
            }
            fragment.view?.findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        clearNotifications()
    }

    /**
     * Registration is paired with onStop, so events reach onMessageEvent only while the fragment
     * is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.also { activity ->
            requireView().findViewById<ProgressBar>(ResourceIds.progressBar)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<CustomRecyclerView>(ResourceIds.recyclerView)?.apply {
                visibility = View.GONE
            }
            // The loading state set above holds until the callback's onFirstResult hides the
            // progress bar.
            val notificationSync = NotificationSync(activity)
            notificationSync.getNotifications(NotificationLoadCallback(activity, this@NotificationFragment))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * MAIN delivery lets the handler touch the adapter whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NotificationEvent) {
        clearNotifications()
        adapter?.addNotification(event.notification)
    }
}
