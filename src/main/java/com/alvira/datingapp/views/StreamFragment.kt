/*
 * Shows a paged list of users with a floating filter button and an icebreaker button that slide
 * out of view while scrolling. onViewCreated wires the list's load-next and scroll-direction
 * listeners and requests the first page. The load callbacks then switch between the spinner, the
 * list and the empty container. The adapter and layout manager are built once, on the first
 * onPageLoaded. Pages with page <= 0 replace the items and later pages append to them. Match state
 * on items is updated from request-code-5 activity results and from UserIdEvent posts.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager
import com.alvira.datingapp.badge.event.UserIdEvent
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.ViewAnimator
import com.alvira.datingapp.views.adapters.UserStreamAdapter
import com.alvira.datingapp.views.dialog.ActivateShopItemDialog
import com.alvira.datingapp.widgets.CustomRecyclerView
import com.alvira.datingapp.widgets.SpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_stream.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Stream list screen: owns the adapter and picks its layout and item style from the subclass type
 * and settings.isNewProfile on the first loaded page.
 */
open class StreamFragment : FilterFragment() {

    private var adapter: UserStreamAdapter? = null

    /**
     * Show / hide the floating buttons
     *
     * @param show True if they should be animated "in"
     */
    private fun animateFloatingButtons(show: Boolean) {
        // The filter button's current visibility stands for both buttons, so repeated events in
        // the same direction replay no animation.
        val visibility = if (show) View.VISIBLE else View.GONE

        if (visibility == frgmt_strm_btFilter.visibility) {
            return
        }

        if (show) {
            ViewAnimator.fadeIn(
                requireContext(),
                frgmt_strm_btFilter,
                R.anim.slide_in_right
            )
        } else {
            ViewAnimator.fadeOut(
                requireContext(),
                frgmt_strm_btFilter,
                R.anim.slide_out_right
            )
        }

        // Without icebreakers the icebreaker button is left as onIcebreakersChanged set it and is
        // never animated in.
        if (hasIcebreakers) {
            if (show) {
                ViewAnimator.fadeIn(
                    requireContext(),
                    frgmt_strm_btIcebreaker,
                    R.anim.slide_in_left
                )
            } else {
                ViewAnimator.fadeOut(
                    requireContext(),
                    frgmt_strm_btIcebreaker,
                    R.anim.slide_out_left
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity the listeners are not wired and no first load is requested.
        if (activity == null) {
            return
        }

        frgmt_strm_listView.apply {
            setOnLoadNextListener(object : CustomRecyclerView.OnLoadNextListener {
                override fun onLoadNext() {
                    // The offset is the count of items already shown, so after two full pages of
                    // 20 the next request passes 40.
                    loadStream(this@StreamFragment.adapter!!.itemCount)
                }
            })

            setOnScrollDirectionChangedListener(
                object : CustomRecyclerView.OnScrollDirectionChangedListener {
                    override fun onDirectionChanged(scrollDirection: CustomRecyclerView.ScrollDirection) {
                        // UP shows the buttons and any other direction hides them.
                        animateFloatingButtons(scrollDirection == CustomRecyclerView.ScrollDirection.UP)
                    }
                })

        }


        frgmt_strm_btFilter.setOnClickListener {
            showFilterDialog(it)
        }

        frgmt_strm_btIcebreaker.apply {
            // The button starts hidden and is only shown by onIcebreakersChanged.
            visibility = View.GONE
            setOnClickListener {
                ActivateShopItemDialog.show(
                    requireContext(),
                    ExtraOption.ICEBREAKER
                )
            }
        }

        loadStream()
    }

    /**
     * Toggles the button directly, without animation, unlike the scroll-driven path.
     */
    override fun onIcebreakersChanged(hasIcebreakers: Boolean) {
        super.onIcebreakersChanged(hasIcebreakers)
        frgmt_strm_btIcebreaker.visibility =
            if (hasIcebreakers) View.VISIBLE else View.GONE
    }

    override fun onLoadFailed(page: Int) {
        // A failed follow-up page keeps the users already shown; onLoadCancelled has already
        // cleared the loading flag.
        if (page > 0) return
        // The spinner is hidden here as well, or it would keep spinning over the empty state.
        frgmt_strm_emptyContainer?.visibility = View.VISIBLE
        frgmt_strm_listView?.visibility = View.GONE
        frgmt_strm_loading?.visibility = View.GONE
    }

    override fun onLoadStarted(page: Int) {
        adapter?.apply {
            // A first-page load empties the list, so itemCount becomes 0 and the spinner replaces
            // the list. Before the first page arrives the adapter is null, so only the empty
            // container is touched.
            if (page <= 0) clearItems()
            if (itemCount <= 0) {
                frgmt_strm_loading.visibility = View.VISIBLE
                frgmt_strm_listView.visibility =
                    View.INVISIBLE
            }
        }
        // Hidden on every start so a previous failure screen does not stay up under a new load.
        frgmt_strm_emptyContainer.visibility = View.GONE
    }

    override fun onPageLoaded(users: List<User>, page: Int, reload: Boolean) {
        activity?.also { activity ->

            if (adapter == null) {
                val isNewDesign = settings.isNewProfile
                val isLargeProfile = settings.isNewProfile && this is SpannedStreamFragment
                // Order decides ties. With isNewProfile true, a SimpleStreamFragment gets
                // "simple", not "new". With it false, a SpannedStreamFragment falls through to
                // "old".
                val adapterType = when {
                    isLargeProfile -> "new"
                    this is RoundGridStreamFragment -> "simpleRound"
                    this is SimpleStreamFragment -> "simple"
                    isNewDesign -> "new"
                    else -> "old"
                }

                // Only the spanned case uses a custom grid. Round grids get 3 columns, simple
                // grids 4, and every other case, including "new" on a plain StreamFragment, gets a
                // vertical list.
                val layoutManager: RecyclerView.LayoutManager = when {
                    isLargeProfile -> {
                        // Four spans per row; UserStreamAdapter decides per position how many each
                        // item takes.
                        SpannedGridLayoutManager(
                            SpannedGridLayoutManager.Orientation.VERTICAL,
                            4
                        ).apply {
                            spanSizeLookup =
                                SpannedGridLayoutManager.SpanSizeLookup { position ->
                                    UserStreamAdapter.getSpanSize(position)
                                }
                        }
                    }
                    this is RoundGridStreamFragment -> {
                        GridLayoutManager(activity, 3)
                    }
                    this is SimpleStreamFragment -> {
                        GridLayoutManager(activity, 4)
                    }
                    else -> LinearLayoutManager(context)
                }

                frgmt_strm_listView.apply {
                    this.layoutManager = layoutManager
                    // Runs only while adapter is null, so the spacing decoration is added once.
                    addItemDecoration(SpacingItemDecoration(activity))
                }
                adapter =
                    UserStreamAdapter(activity, adapterType, true, isLargeProfile).also {
                        frgmt_strm_listView.adapter = it
                    }
            }

            if (page <= 0) {
                // Cleared again so a first page always replaces the items, including the case
                // where onLoadStarted ran before the adapter existed.
                adapter?.clearItems()
            }

            // A short page marks the end: 13 users set allLoaded. A page of exactly 20 leaves it
            // unset, so one more request may return an empty page, which then sets it.
            if (users.size < 20) {
                frgmt_strm_listView?.allLoaded = true
            }

            adapter?.appendUsers(users)

            frgmt_strm_loading?.visibility = View.INVISIBLE
            frgmt_strm_listView?.visibility = View.VISIBLE
            // Clearing the flag lets the list ask for the next page.
            frgmt_strm_listView?.loading = false
        }
    }

    override fun onLoadCancelled(page: Int) {
        // The flag is cleared for every page, but only a first-page cancel swaps the spinner back
        // for the list.
        frgmt_strm_listView?.loading = false

        if (page > 0) {
            return
        }

        frgmt_strm_loading?.visibility = View.INVISIBLE
        frgmt_strm_listView?.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stream, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on request code 5 with both extras present. "state" must name an ActivityType
        // constant, or valueOf throws.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && adapter != null && data != null && data.hasExtra(
                "userId"
            ) && data.hasExtra("state")
        ) {
            adapter!!.updateUserState(
                data.getStringExtra("userId")!!,
                ActivityType.valueOf(data.getStringExtra("state")!!)
            )
        }

        // The superclass always sees the result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Delivered on the main thread. Any posted UserIdEvent marks that user as a match, whether or
     * not the user is in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserIdEvent) {
        adapter?.updateUserState(event.userId, ActivityType.MATCH)
    }
}
