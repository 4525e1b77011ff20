/*
 * Shows a swipeable stack of user cards fed by the paginated loading of its filter base class. The
 * drag listener turns gestures into actions: side swipes record a relation, an upward swipe opens
 * a chat, a tap opens the profile, and a request for more items loads the next page. The load
 * callbacks switch between the spinner, the error panel and the card stack, and only a first page
 * (page zero or below) resets the stack. shownCount holds the number of users received so far and
 * is passed as the offset for the next load.
 */
package com.alvira.datingapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.dialog.ActivateShopItemDialog
import com.alvira.datingapp.widgets.DragLayout
import com.alvira.datingapp.widgets.DragListener
import com.alvira.datingapp.widgets.SwipeDirection
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Fragment used to show a stack of cards that can be swiped. If a card is swiped to the left, it
 * is rejected, on the right a like is send.
 *
 */
class HotOrNotFragment : FilterFragment() {
    /**
     * Offset for the next page, and only onPageLoaded changes it. Example: a first page of 20
     * users sets it to 20, so onNeedMoreItems calls loadStream(20), and a following page of 15
     * brings it to 35.
     */
    var shownCount = 0
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findView<DragLayout>(ResourceIds.hotOrNotDragLayout)!!.setDragListener(object : DragListener {
            override fun onNeedMoreItems() {
                loadStream(shownCount)
            }

            override fun onCardSwiped(direction: SwipeDirection, item: User?) {
                val context = context
                // Nothing happens without an attached context or a card item, and directions other
                // than left, right and up do nothing.
                if (context != null && item != null) {
                    if (direction == SwipeDirection.RIGHT || direction == SwipeDirection.LEFT) {
                        // A right swipe sends LIKE and a left swipe sends DISLIKE; the item keeps
                        // the state it was sent with.
                        var activityType = ActivityType.LIKE
                        if (direction == SwipeDirection.LEFT) {
                            activityType = ActivityType.DISLIKE
                        }
                        item.state = activityType

                        // A new repository is created for each swipe to send the relation for this
                        // user.
                        RelationRepository(context).createRelation(activityType, item)
                    } else if (direction == SwipeDirection.UP) {
                        ChatActivity.start(context, item)
                    }
                }
            }

            override fun onCardTapped(user: User) {
                val context = context
                if (context != null) {
                    ProfileActivity.start(context, user)
                }
            }

            override fun onDragPastEdge(timeDragging: Long, direction: SwipeDirection, dragCenterPercent: Float) {

            }
        })

        findView<FloatingActionButton>(ResourceIds.hotOrNotFilterButton)!!.setOnClickListener { v -> showFilterDialog(v) }
        // The icebreaker button starts hidden and is shown only through onIcebreakersChanged.
        findView<FloatingActionButton>(ResourceIds.frgmt_hotnot_btIcebreaker)!!.visibility = View.GONE
        findView<FloatingActionButton>(ResourceIds.frgmt_hotnot_btIcebreaker)!!.setOnClickListener {
            ActivateShopItemDialog.show(requireContext(), ExtraOption.ICEBREAKER)
        }

        loadStream()
    }

    override fun onIcebreakersChanged(hasIcebreakers: Boolean) {
        super.onIcebreakersChanged(hasIcebreakers)
        // Runs after the base class handling and assumes the layout exists, since the lookup is
        // non-null asserted.
        findView<FloatingActionButton>(ResourceIds.frgmt_hotnot_btIcebreaker)!!.visibility = if (hasIcebreakers) View.VISIBLE else View.GONE
    }


    override fun isPaginated(): Boolean = true

    override fun onLoadFailed(page: Int) {
        // Unlike onLoadStarted, a failure on any page hides the card stack and shows the error
        // panel.
        findView<LinearLayout>(ResourceIds.hotOrNotErrorLayout)?.visibility = View.VISIBLE
        findView<ProgressBar>(ResourceIds.hotOrNotProgressBar)?.visibility = View.GONE
        findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.visibility = View.GONE
    }

    override fun onLoadStarted(page: Int) {
        // Only a first-page load shows the spinner and hides the stack; later pages load while the
        // current cards stay visible.
        if (page <= 0) {
            findView<LinearLayout>(ResourceIds.hotOrNotErrorLayout)?.visibility = View.GONE
            findView<ProgressBar>(ResourceIds.hotOrNotProgressBar)?.visibility = View.VISIBLE
            findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.visibility = View.GONE
        }
    }

    override fun onPageLoaded(results: List<User>, page: Int, hasMore: Boolean) {
        if (page <= 0) {
            // A first-page result replaces the old cards and the offset; later pages are appended.
            findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.clear()
            shownCount = 0
        }

        // Counts every received user, so the next page starts after them.
        shownCount += results.size

        findView<LinearLayout>(ResourceIds.hotOrNotErrorLayout)?.visibility = View.GONE
        findView<ProgressBar>(ResourceIds.hotOrNotProgressBar)?.visibility = View.GONE
        findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.visibility = View.VISIBLE
        // Cards are appended after the visibility switch, onto a stack that was cleared above if
        // this is a first page.
        findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.addItems(results)
    }

    /**
     * A cancelled load leaves the error panel, the spinner and the stack all hidden.
     */
    override fun onLoadCancelled(page: Int) {
        findView<LinearLayout>(ResourceIds.hotOrNotErrorLayout)?.visibility = View.GONE
        findView<ProgressBar>(ResourceIds.hotOrNotProgressBar)?.visibility = View.GONE
        findView<DragLayout>(ResourceIds.hotOrNotDragLayout)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_hotornot, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Looks up a view in the fragment's layout, null once the layout is gone.
    private fun <T : View> findView(id: Int): T? = view?.findViewById(id)
}
