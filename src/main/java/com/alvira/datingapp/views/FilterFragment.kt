/*
 * Base fragment for screens that list users by a search filter: it fetches pages through
 * UserListRepository and reports each load step to subclasses through abstract hooks.
 * onViewCreated must run before loadStream, because it initializes the lateinit settings and
 * dataManager. In onStart the fragment registers on the default EventBus and then receives
 * FilterEvent on the main thread; each event reloads the first page, calls onFilterApplied and
 * logs the filter to analytics. After a filter screen is opened from here, onStop keeps the
 * registration so a FilterEvent can still arrive; permission results go on to an open
 * FilterDialog.
 */
package com.alvira.datingapp.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.badge.event.FilterEvent
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.SearchSettings
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UnlockRepository
import com.alvira.datingapp.chat.repository.UserListRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.network.exceptions.ConnectionException
import com.alvira.datingapp.util.AdvertisingIdHelper
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.dialog.FilterDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class FilterFragment : ViewCacheFragment() {
    /**
     * Set to true when a filter screen is opened, whether dialog or activity, and cleared by the
     * dialog's dismissal or the next onStart; onStop skips unregistering while it is set.
     */
    private var dialogShowing: Boolean = false
    protected lateinit var settings: AppFeatures
    protected lateinit var dataManager: UserListRepository
    /**
     * Only ever set to true in this class, once an icebreaker shop item has been found.
     */
    protected var hasIcebreakers = false
    /**
     * Non-null only while a dialog opened by showFilterDialog is showing; its dismiss listener
     * sets it back to null.
     */
    var filterDialog: FilterDialog? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Does nothing when no filter dialog is open.
        filterDialog?.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws on a second registration of the same subscriber, which can happen when
        // onStop kept the registration while a filter screen was open.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Resetting here means the next onStop unregisters again, even after a trip to
        // FilterActivity, which has no dismiss listener to clear the flag.
        dialogShowing = false

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settings = AppState.get(requireContext()).client.viewSettings
        dataManager = UserListRepository(requireContext())
        // Icebreaker items are queried only when the feature is on; a non-empty result sets
        // hasIcebreakers and notifies the subclass.
        if (settings.isIcebreaker) {
            UnlockRepository(requireContext())
                .getItemsByType(
                    ExtraOption.ICEBREAKER,
                    object : ResultCallback<List<ShopItem>>() {

                        override fun onBeforeResult(data: List<ShopItem>) {
                            if (data.isNotEmpty()) {
                                hasIcebreakers = true
                                // A view destroyed meanwhile has no button to show.
                                if (view != null) onIcebreakersChanged(hasIcebreakers)
                            }
                        }
                    })
        }

    }

    /**
     * Hook for subclasses, called with true once icebreaker items exist and the view is still
     * there.
     */
    protected open fun onIcebreakersChanged(hasIcebreakers: Boolean) { }

    /**
     * Passed to getUsersByFilter as its last argument; subclasses override it to ask for paginated
     * loading.
     */
    protected open fun isPaginated(): Boolean {
        return false
    }

    /**
     * hasMore is true when the page came back full, that is with at least 20 users.
     */
    protected abstract fun onPageLoaded(data: List<User>, page: Int, hasMore: Boolean)

    protected abstract fun onLoadFailed(page: Int)

    protected abstract fun onLoadStarted(page: Int)

    protected abstract fun onLoadCancelled(page: Int)


    override fun onStop() {
        super.onStop()
        if (!dialogShowing) {
            EventBus.getDefault().unregister(this)
        }

    }

    /**
     * Requests page number page with a page size of 20 and routes the result to the hooks:
     * onLoadStarted first, then onPageLoaded, onLoadFailed for connection errors, or an error
     * dialog otherwise. For example, 20 users returned gives hasMore true, and 19 gives false.
     */
    protected fun loadStream(page: Int = 0, filter: SearchSettings? = null) {

        onLoadStarted(page)
        dataManager.getUsersByFilter(page, 20, object : ResultCallback<List<User>>() {
            // The callback's start is reported to subclasses as onLoadCancelled for the same page.
            override fun onStart() {
                onLoadCancelled(page)
            }

            override fun onBeforeResult(data: List<User>) {
                onPageLoaded(data, page, data.size >= 20)
            }

            override fun onError(e: Exception?) {
                // Only connection errors go to the subclass; any other exception, a null one
                // included, shows a generic error dialog.
                if (e != null && e is ConnectionException) {
                    onLoadFailed(page)
                } else {
                    // No dialog is shown when the fragment is detached or its activity is already
                    // finishing.
                    activity?.let { a ->
                        if (!a.isFinishing) {
                            DialogUtils.showErrorForException(a,  e)
                        }
                    }
                }
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                activity?.let { a ->
                    if (!a.isFinishing) {
                        DialogUtils.showErrorDialog(a)
                    }
                }
            }

        }, filter, isPaginated())
    }

    protected open fun onFilterApplied(filter: SearchSettings) {

    }

    /**
     * Does nothing when the fragment is detached. The dialog opens when view settings ask for it
     * or Play Services are missing; otherwise FilterActivity is started.
     */
    fun showFilterDialog(fromView: View) {
        activity?.let { a ->
            dialogShowing = true
            val syncRepository = SyncRepository(a)
            if (syncRepository.client.viewSettings.isFilterDialog || !AdvertisingIdHelper.isPlayServicesAvailable(a)) {
                // The dialog starts from the current user's saved filter.
                val filter = UserRepository(a).getCurrentUser()?.filter!!
                filterDialog = FilterDialog(a, filter).apply {
                    // Clears the reference on dismiss so permission results are no longer
                    // forwarded to a closed dialog, and lets onStop unregister again.
                    setOnDismissListener {
                        this@FilterFragment.filterDialog = null
                        dialogShowing = false
                    }
                    show()
                }
            } else {
                startActivity(Intent(a, FilterActivity::class.java))
            }

        }
    }

    /**
     * Main thread delivery runs the reload and the subclass hooks on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FilterEvent) {
        // Reloads from page 0 with no filter argument; event.filter goes only to onFilterApplied
        // and to analytics.
        loadStream()
        onFilterApplied(event.filter)
        Analytics.trackEvent(context, AnalyticsEvent.PERFORM_FILTER,
            AnalyticsParam("minAge", event.filter.minAge.toString()),
            AnalyticsParam("maxAge", event.filter.maxAge.toString()),
            AnalyticsParam("gender", event.filter.gender.id.toString()),
            AnalyticsParam("city", event.filter.city),
            AnalyticsParam("country", event.filter.country)
       )

    }
}
