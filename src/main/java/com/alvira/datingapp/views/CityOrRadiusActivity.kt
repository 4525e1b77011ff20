/*
 * Shows a grid of users for a city and country, or for no location when neither is given, and
 * loads them in pages of 20. onCreate reads the intent extras, sets up the grid and adapter,
 * requests the first page and registers the load-next listener that requests each later page.
 * fetchStreams asks UserListRepository for users starting at the adapter's current item count and
 * passes a StreamResultCallback. That callback appends the users, swaps the progress bar for the
 * list on a first page and marks the list fully loaded when a page comes back short.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.appspartner.flirtme.R
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.chat.repository.UserListRepository
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.model.User
import com.alvira.datingapp.views.adapters.UserStreamAdapter
import com.alvira.datingapp.widgets.CustomRecyclerView
import com.alvira.datingapp.widgets.SpacingItemDecoration

class CityOrRadiusActivity : BasicActivity() {

    /**
     * Both stay empty when the activity is opened through startOnline, and are then passed to the
     * repository as empty strings.
     */
    private var city: String? = ""
    private var country: String? = ""
    private var online = false
    private lateinit var streamDataManager: UserListRepository
    private var adapter: UserStreamAdapter? = null

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Does nothing until onCreate has created the adapter. insertIndex is taken after any
     * clearing, so a cleared or still-empty list gives 0. That shows the progress bar and tells
     * the callback it is loading the first page.
     */
    private fun fetchStreams(clear: Boolean) {
        adapter?.let {
            if (clear) {
                it.clearItems()
            }

            val insertIndex = it.itemCount
            if (insertIndex <= 0) {
                findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.VISIBLE
                findViewById<ViewGroup?>(R.id.act_city_listView)?.visibility = View.INVISIBLE
            }

            // The offset is the number of items already shown and the page size is 20, which
            // matches the short-page check in the callback. For example, after two full pages
            // itemCount is 40, so the next request asks for users 40 to 59.
            streamDataManager.getUsersByLocation(city!!, country!!, online, it.itemCount, 20, StreamResultCallback(insertIndex, this, clear))

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        var titleText: CharSequence = getText(R.string.surround)
        if (intent.hasExtra("city")) {
            city = intent.extras?.getString("city")
            titleText = city.toString()
        }
        findViewById<TextView>(R.id.title).text = titleText
        if (intent.hasExtra("country")) {
            country = intent.extras?.getString("country")
        }
        // Without extras, or without an online extra, this falls back to false.
        online = intent.extras?.getBoolean("online") ?: false
        streamDataManager = UserListRepository(this)

        val columnCount = resources.getInteger(R.integer.num_relation_col)
        val layoutManager = GridLayoutManager(this, columnCount)

        findViewById<CustomRecyclerView>(R.id.act_city_listView).layoutManager = layoutManager
        findViewById<CustomRecyclerView>(R.id.act_city_listView).addItemDecoration(SpacingItemDecoration(this))

        val syncRepository = SyncRepository(this)
        // The layout variant passed to the adapter follows the device's isNewProfile setting.
        adapter = UserStreamAdapter(this, if (syncRepository.client.viewSettings.isNewProfile) "new" else "old", false, false)
        val recyclerView = findViewById<CustomRecyclerView>(R.id.act_city_listView)
        recyclerView.adapter = adapter
        // The first page is requested before the listener is set. Later pages come only from the
        // list's load-next events.
        fetchStreams(false)
        findViewById<CustomRecyclerView>(R.id.act_city_listView).setOnLoadNextListener(object : CustomRecyclerView.OnLoadNextListener {
            override fun onLoadNext() {
                fetchStreams(false)
            }
        })

        // Only launches through start can supply both values, so startOnline launches are never
        // tracked.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) {
            Analytics.trackEvent(
                this,
                AnalyticsEvent.VIEW_HOTSPOT,
                AnalyticsParam("city", city!!),
                AnalyticsParam("country", country!!)
            )
        }

    }

    /**
     * count is the adapter's item count at the moment of the request. A value of 0 or less marks a
     * first page, whose arrival must hide the progress bar.
     */
    class StreamResultCallback(private val count: Int, private val activity: CityOrRadiusActivity, clear: Boolean) : com.alvira.datingapp.chat.repository.ResultCallback<List<User>>() {

        override fun onStart() {
            // The loading flag is reset as soon as the request starts.
            activity.findViewById<CustomRecyclerView>(R.id.act_city_listView).loading = false
            if (count <= 0) {
                activity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.INVISIBLE
                activity.findViewById<ViewGroup?>(R.id.act_city_listView)?.visibility = View.VISIBLE
            }
        }

        override fun onBeforeResult(data: List<User>) {
            val adapter = activity.adapter
            if (adapter != null) {
                // A page with fewer than 20 users means the results are exhausted. For example, 13
                // users returned sets allLoaded, and the list stops asking for more.
                if (data.size < 20) {
                    activity.findViewById<CustomRecyclerView?>(R.id.act_city_listView)?.allLoaded = true
                }
                adapter.appendUsers(data)
                // The same visibility swap as in onStart, applied again once the first page's data
                // has arrived.
                if (count <= 0) {
                    activity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.INVISIBLE
                    activity.findViewById<ViewGroup?>(R.id.act_city_listView)?.visibility = View.VISIBLE
                }
            }
            activity.findViewById<CustomRecyclerView>(R.id.act_city_listView).loading = false
        }


    }

    /**
     * start puts all three extras and uses the city as the title. startOnline puts only online, so
     * the title stays the default string and no location is sent.
     */
    companion object Launcher {
        fun start(context: Context, city: String, country: String, online: Boolean) {
            val intent = Intent(context, CityOrRadiusActivity::class.java)
            intent.putExtra("city", city)
            intent.putExtra("country", country)
            intent.putExtra("online", online)
            context.startActivity(intent)
        }

        fun startOnline(context: Context, online: Boolean) {
            val intent = Intent(context, CityOrRadiusActivity::class.java)
            intent.putExtra("online", online)
            context.startActivity(intent)
        }
    }
}
