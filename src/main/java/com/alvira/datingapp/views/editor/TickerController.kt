/*
 * Runs a rotating ticker of items fetched from TickerRepository, with an optional draggable
 * history panel. Fetched items queue in tickerItems. showNextItem displays the head for its
 * duration in seconds, then moves it to the front of historyItems and calls itself again.
 * fetchItems tops the queue up, and after a poll with no usable items it waits on a growing timer
 * before trying again. With the queue empty, a random history item is replayed. started gates all
 * of this: start() begins showing or fetching, and stop() cancels both timers.
 */
package com.alvira.datingapp.views.editor

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.chat.repository.TickerRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.adapters.TickerAdapter
import com.alvira.datingapp.views.screens.Placement
import com.alvira.datingapp.views.screens.Screen
import com.alvira.datingapp.widgets.NetworkImage

class TickerController(
    private val context: Context,
    private val tickerContainer: View,
    val historyContainer: View,
    topY: Float,
    bottomY: Float,
    private val titleView: View,
    private val listener: TickerListener
) {
    interface TickerListener {
        fun onItemSelected(item: Ticker)
    }

    /**
     * Created only when history is enabled in the view settings.
     */
    private var dragController: HistoryDragListener? = null
    private val tickerView1: View
    private val tickerView2: View
    private var tickerTimer: CountDownTimer? = null
    private var historyTimer: CountDownTimer? = null
    /**
     * Count of polls since items last arrived; multiplied by 5 s, it gives the next wait.
     */
    private var pollMultiplier: Int = 0
    private val repository = TickerRepository(context)
    private val tickerItems: ArrayList<Ticker> = ArrayList()
    private val historyItems: ArrayList<Ticker> = ArrayList()
    private var historyAdapter: TickerAdapter? = null
    private var started: Boolean = false
    private val config: AppFeatures
    /**
     * True while a repository request is pending, which keeps fetches from overlapping.
     */
    private var loading: Boolean = false
    /**
     * When DISCOVERY is not among the tabs, items of that type are dropped.
     */
    private var discoveryEnabled: Boolean

    /**
     * Closes the history panel before handing the item on.
     */
    private fun selectItem(item: Ticker) {
        dragController?.collapse()
        listener.onItemSelected(item)
    }

    private fun startHistoryTimer(showNext: Boolean) {
        if (started) {
            historyTimer?.cancel()
            // pollMultiplier is set to 0 when items arrive and raised by each empty poll, so the
            // wait grows by 5 s each time.
            pollMultiplier++
            val millis = pollMultiplier * 5 * 1000L
            // A countdown interval equal to the total makes this a one-shot delay in which only
            // onFinish matters; after two empty polls in a row, for example, it is 10 000 ms.
            historyTimer = object: CountDownTimer(millis, millis) {
                override fun onTick(millisUntilFinished: Long) { }

                override fun onFinish() {
                    fetchItems(showNext)
                }
            }
            historyTimer?.start()
        }
    }

    private fun updateVisibility() {
        // Without a current item the title returns and the ticker hides; history stays visible
        // only if it has entries.
        if (!started || tickerItems.isEmpty()) {
            titleView.visibility = View.VISIBLE
            tickerContainer.visibility = View.GONE
            historyContainer.visibility = if (config.isTickerHistory && (historyAdapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
        } else {
            // The title is hidden only when the ticker sits at the top; at the bottom both are
            // shown.
            if (config.tickerView == Placement.TOP) {
                titleView.visibility = View.GONE
            }
            tickerContainer.visibility = View.VISIBLE
            historyContainer.visibility = if (config.isTickerHistory) View.VISIBLE else View.GONE
        }
    }

    private fun showItem(item: Ticker) {
        // The two ticker views take turns: fill the hidden one, then swap
        val currentView = if (tickerView1.visibility == View.GONE) tickerView2 else tickerView1
        val nextView = if (tickerView1.visibility == View.GONE) tickerView1 else tickerView2

        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nextView.findViewById<TextView>(ResourceIds.itm_tcker_text).text = Html.fromHtml(item.text, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            nextView.findViewById<TextView>(ResourceIds.itm_tcker_text).text = Html.fromHtml(item.text)
        }

        nextView.findViewById<NetworkImage>(ResourceIds.itm_tcker_image).setImageUrl(item.imageUrl)

        currentView.visibility = View.GONE
        nextView.visibility = View.VISIBLE
    }

    init {
        tickerView1 = tickerContainer.findViewById(ResourceIds.lyt_tcker_tickerView1)
        tickerView2 = tickerContainer.findViewById(ResourceIds.lyt_tcker_tickerView2)
        config = AppState.get(context).client.viewSettings
        discoveryEnabled = config.tabs.indexOf(Screen.DISCOVERY) >= 0
        val isBottom = config.tickerView == Placement.BOTTOM

        // Bottom placement gets a solid background that follows isDark; top placement stays
        // transparent.
        val background: Int = when {
            isBottom && config.isDark -> R.color.background_dark
            isBottom -> R.color.background_light
            else -> android.R.color.transparent
        }

        tickerView1.setBackgroundColor(ContextCompat.getColor(context, background))
        tickerView2.setBackgroundColor(ContextCompat.getColor(context, background))

        if (config.tickerView == Placement.BOTTOM && !config.isDark) {
            tickerView1.findViewById<TextView>(ResourceIds.itm_tcker_text)
                .setTextColor(ContextCompat.getColor(context, R.color.text_dark_secondary))
            tickerView2.findViewById<TextView>(ResourceIds.itm_tcker_text)
                .setTextColor(ContextCompat.getColor(context, R.color.text_dark_secondary))
        }

        // A tap always opens the queue head, never a replayed history item, and with the queue
        // empty the tap does nothing.
        val onClick = View.OnClickListener {
            if (tickerItems.size > 0) {
                val item: Ticker = tickerItems[0]
                selectItem(item)
            }
        }
        tickerView1.setOnClickListener(onClick)
        tickerView2.setOnClickListener(onClick)

        if (config.isTickerHistory) {
            // Bottom placement anchors the panel at bottomY.
            dragController = HistoryDragListener(
                historyContainer,
                topY,
                bottomY,
                config.tickerView == Placement.BOTTOM
            )

            val historyInner: LinearLayout = historyContainer.findViewById(ResourceIds.act_main_historyInnerContainer)
            val historyList: RecyclerView = historyInner.findViewById(ResourceIds.act_main_tickerHistory)
            historyList.layoutManager = LinearLayoutManager(context)
            // historyItems is passed to the adapter, and later insertions into it are announced
            // through notifyItemInserted.
            historyAdapter = TickerAdapter(context, historyItems, object : TickerListener {
                override fun onItemSelected(item: Ticker) {
                    selectItem(item)
                }
            })
            historyList.adapter = historyAdapter
        } else {
            historyContainer.visibility = View.GONE
        }
    }

    fun resetDrag() {
        dragController?.collapse()
    }

    /**
     * Fetches only when started and with no request in flight; showNext says whether new items are
     * displayed at once or only queued.
     */
    fun fetchItems(showNext: Boolean) {
        if (started && !loading) {
            loading = true
            repository.getTickers(object : ResultCallback<List<Ticker>>() {
                override fun onBeforeResult(result: List<Ticker>) {
                    var addedItem = false
                    for (item in result) {
                        if ((item.type == Screen.DISCOVERY && !discoveryEnabled)) {
                            continue
                        }
                        addedItem = true
                        tickerItems.add(item)
                    }
                    if (addedItem) {
                        pollMultiplier = 0
                        if (showNext) {
                            showNextItem()
                        }
                    } else {
                        // Nothing usable arrived, so back off and retry later.
                        startHistoryTimer(showNext)
                    }
                    updateVisibility()
                    loading = false
                }

                // onStart also re-arms the backoff timer, which raises pollMultiplier, and both
                // callbacks clear loading, which lets the next fetchItems through.
                override fun onStart() {
                    updateVisibility()
                    startHistoryTimer(showNext)
                    loading = false
                }
            })
        }
    }

    /**
     * The queue head stays in tickerItems while it is shown and is removed only when its timer
     * ends.
     */
    fun showNextItem() {
        if (started) {
            var item: Ticker? = null
            var fromTickerItems = true
            if (tickerItems.isNotEmpty()) {
                item = tickerItems[0]
            } else if (historyItems.isNotEmpty()) {
                item = historyItems.shuffled()[0]
                fromTickerItems = false
            }
            if (item != null) {
                // Fewer than 3 queued items triggers a fetch that only queues; its results are
                // shown after the current item ends.
                if (tickerItems.size < 3) {
                    fetchItems(false)
                }
                showItem(item)
                // duration is in seconds, so 8 gives an 8000 ms timer.
                val millis = item.duration * 1000L
                tickerTimer?.cancel()
                tickerTimer = object: CountDownTimer(millis, millis) {
                    override fun onTick(millisUntilFinished: Long) { }

                    override fun onFinish() {
                        // Only a queue item is removed; a replayed history item is still inserted
                        // again at position 0, so history grows on every rotation.
                        if (fromTickerItems && tickerItems.isNotEmpty()) {
                            tickerItems.removeAt(0)
                        }
                        historyItems.add(0, item!!)
                        historyAdapter?.notifyItemInserted(0)
                        (historyContainer.findViewById<LinearLayout>(ResourceIds.act_main_historyInnerContainer))
                            ?.findViewById<RecyclerView>(ResourceIds.act_main_tickerHistory)
                            ?.scrollToPosition(0)
                        showNextItem()
                    }
                }
                tickerTimer?.start()
            } else {
                updateVisibility()
                // With nothing to show at all, fetch with showNext true so the first arrival is
                // displayed right away.
                fetchItems(true)
            }
        }
    }

    fun start() {
        if (!started) {
            started = true
            // loading is cleared here as well, since stop() leaves it as it was.
            loading = false
            if (tickerItems.isNotEmpty()) {
                showNextItem()
            } else {
                fetchItems(true)
            }
            updateVisibility()
        }
    }

    /**
     * Queued and history items are kept, so start() resumes with the same queue; a repository
     * callback arriving while stopped still adds items but starts no timer.
     */
    fun stop() {
        if (started) {
            started = false
            tickerTimer?.cancel()
            tickerTimer = null
            historyTimer?.cancel()
            historyTimer = null
        }
    }
}
