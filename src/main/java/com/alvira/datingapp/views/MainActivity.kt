/*
 * Hosts the app's main screen: a ViewPager2 of tab screens whose navigation is a left drawer, a
 * top tab bar or a bottom bar, chosen from view settings loaded in onCreate. Saved state, intent
 * extras, deep links, ticker taps, drawer picks and bus events all go through openTarget.
 * openTarget either launches another activity or selects a pager page through selectTab and
 * openFallback. The tabs list ties the views together, because index i is pager page i, tab bar
 * position i and bottom menu item id i. Because selectTab reads settings and tabs, handleIntent
 * must run after onCreate has built them.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.analytics.AnalyticsEvent
import com.alvira.datingapp.analytics.AnalyticsParam
import com.alvira.datingapp.badge.event.CountersReloadedEvent
import com.alvira.datingapp.badge.event.OpenScreenEvent
import com.alvira.datingapp.badge.event.SettingsEvent
import com.alvira.datingapp.billing.PaymentCoordinator
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.chat.repository.ChatSyncService
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.chat.repository.UnlockRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.util.AddressLookup
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.adapters.TabsStateAdapter
import com.alvira.datingapp.views.dialog.ActivateShopItemDialog
import com.alvira.datingapp.views.editor.OnMenuTargetListener
import com.alvira.datingapp.views.editor.PushNotifications
import com.alvira.datingapp.views.editor.SideMenu
import com.alvira.datingapp.views.editor.TickerController
import com.alvira.datingapp.views.screens.Placement
import com.alvira.datingapp.views.screens.Screen
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Overrides the onLayoutReady and onUserUpdated hooks of BasicActivity. The three onMessageEvent
 * overloads receive bus events on the main thread.
 */
class MainActivity : BasicActivity() {
    /**
     * Assigned in onCreate. Every method that reads it (selectTab, onLayoutReady,
     * onCreateOptionsMenu, the bus handlers) throws if it runs before that assignment.
     */
    private lateinit var settings: AppFeatures
    /**
     * Stays null until onLayoutReady finds a TOP or BOTTOM ticker placement. Every use is a safe
     * call, so lifecycle callbacks before that do nothing.
     */
    private var tickerController: TickerController? = null
    /**
     * Non-null only in the LEFT menu mode. Drawer sync and home-button toggling are skipped in the
     * other modes.
     */
    private var drawerController: SideMenu? = null
    /**
     * Holds the last screen passed to openTarget, including screens opened as separate activities.
     * onSaveInstanceState writes it out and handleIntent reads it back.
     */
    private var target: Screen? = null
    /**
     * Replaced by settings.tabs in onCreate. Badge positions, pager indices and bottom menu item
     * ids are all indices into this list.
     */
    private var tabs = ArrayList<Screen>()
    private lateinit var helper: PaymentCoordinator
    /**
     * Set when at least one ghost shop item exists. onCreateOptionsMenu uses it to choose a menu
     * resource that includes the ghost button.
     */
    private var ghostMode: Boolean = false

    /**
     * Returns false for ids it does not handle, so the toolbar treats those clicks as unconsumed.
     * Favorites always opens its own activity, even when FAVORITES is also a tab.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.profileToolbar -> openTarget(Screen.MY_PROFILE)
            R.id.ghost -> ActivateShopItemDialog.show(this, ExtraOption.GHOST)
            R.id.favorites -> {
                SingleFragmentActivity.start(this, Screen.FAVORITES)
            }
            else -> return false
        }
        return true
    }

    /**
     * Shows the same count on both the tab bar and the bottom bar, whichever one is visible. For
     * example, position 2 with count 3 sets the badge on tab 2 and on bottom item id 2 (ids equal
     * indices, see onCreate). A zero or negative count removes both badges.
     */
    private fun updateBadge(position: Int, count: Int) {
        if (count > 0) {
            val tab = findViewById<TabLayout>(ResourceIds.act_main_tabbar).getTabAt(position)
            val badge = tab?.orCreateBadge
            badge?.number = count

            val navigationView = findViewById<BottomNavigationView>(ResourceIds.act_main_navigation)
            val menuBadge = navigationView.getOrCreateBadge(position)
            menuBadge?.backgroundColor = ContextCompat.getColor(this, R.color.primary)

            val menuBadgeNum = navigationView.getOrCreateBadge(position)
            menuBadgeNum?.number = count
        } else {
            val tab = findViewById<TabLayout>(ResourceIds.act_main_tabbar).getTabAt(position)
            tab?.removeBadge()

            val navigationView = findViewById<BottomNavigationView>(ResourceIds.act_main_navigation)
            navigationView.removeBadge(position)
        }
    }

    /**
     * Checks sources in a fixed priority: saved state, then the intent's target extra, then a deep
     * link path. Only the first source that matches is used, and STREAM opens when no target
     * resolves.
     */
    private fun handleIntent(savedInstanceState: Bundle?) {
        var target: Screen? = null
        var targetData: Bundle? = null

        // Restoring from saved state comes first, so recreation returns to the same screen without
        // repeating push tracking or filter saving.
        if (savedInstanceState != null && savedInstanceState.containsKey("target")) {
            //
            // Restore to last screen as it was in savedInstanceState
            //
            target = Screen.valueOf(savedInstanceState.getString("target", "STREAM"))
        } else if (intent.hasExtra("target")) {
            //
            // Target from intent extras
            //
            try {
                // An unknown name or a missing string throws here. The exception is swallowed and
                // target stays null, which later opens STREAM, but targetData is still set.
                target = Screen.valueOf(intent.getStringExtra("target")!!)
            } catch (ignored: Exception) {
            }

            // The whole extras bundle is passed along, so userId, city and country extras reach
            // openTarget.
            targetData = intent.extras

            // send tracking
            if (intent.hasExtra("pushType")) {
                // Missing tracking ids are reported as empty strings rather than leaving the event
                // out.
                val key = if (intent.hasExtra("trackingId")) intent.getStringExtra("trackingId")!! else ""
                val groupKey = if (intent.hasExtra("groupTrackingId")) intent.getStringExtra("groupTrackingId")!! else ""
                val type = intent.getStringExtra("pushType")!!
                Analytics.trackEvent(this, AnalyticsEvent.OPEN_PUSH, AnalyticsParam("pushType", type), AnalyticsParam("pushGroupTrackingId", groupKey), AnalyticsParam("pushTrackingId", key))
            }
        } else if (intent.data != null && intent.data?.pathSegments != null && intent.data?.pathSegments?.size ?: 0 > 0) {
            //
            // Target from deep link
            //
            target = Screen.fromLegacyKey(intent.data?.pathSegments?.get(0))
            // The parsed bundle has two roles: it is the target data and the source for the filter
            // update below.
            var data = PushNotifications.parseDeepLinkParams(intent.data!!)
            targetData = data
            // Only STREAM deep links change the stored search filter. Other targets leave it
            // untouched.
            if (target == Screen.STREAM) {
                // save user filter
                val repository = UserRepository(this)
                val user = repository.getCurrentUser()
                if (user != null) {
                    val filter = user.filter
                    if (data.containsKey("gender")) {
                        // The "female" default only applies when the key exists with a null or
                        // non-string value.
                        val gender = data.getString("gender", "female")
                        filter.gender = Gender.fromName(gender)
                    }
                    val city = data.getString("city", null)
                    val country = data.getString("country", null)
                    // The address lookup runs only when both city and country are non-empty.
                    // Otherwise the location part of the filter stays as it was.
                    val address = if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) AddressLookup.findAddressByName(this, city!!, country!!) else null
                    if (address != null)
                        filter.updateFromAddress(address)

                    // Each age bound is applied on its own. For example, age_from=25 alone sets
                    // minAge to 25 and keeps the previous maxAge.
                    if (data.containsKey("age_from"))
                        filter.minAge = data.getInt("age_from")
                    if (data.containsKey("age_to"))
                        filter.maxAge = data.getInt("age_to")
                    // The filter is saved even when the link carried none of these parameters.
                    repository.saveFilter(filter)
                }
            }
            // send tracking
            val urlType = intent.data!!.getQueryParameter("tracking_key")
            if (!TextUtils.isEmpty(urlType)) {
                Analytics.trackEvent(this, AnalyticsEvent.OPEN_URL, AnalyticsParam("urlType", urlType!!))
            }
        }
        if (target == null) {
            openTarget(Screen.STREAM)
        } else {
            openTarget(target, targetData)
        }
    }

    /**
     * Tries the target's own tab first. If the target is not a tab, it tries related screens in
     * their listed order and stops at the first one that is a tab. If none are tabs, it shows the
     * first tab.
     */
    private fun openFallback(target: Screen) {
        if (!selectTab(target)) {
            for (related in Screen.getRelatedScreens(target)) {
                if (selectTab(related)) {
                    return
                }
            }
            selectTab(null)
        }
    }

    /**
     * Only the drawer shows user data. In the other menu modes the safe call does nothing.
     */
    override fun onUserUpdated(user: User) {
        drawerController?.updateUser(user)
    }

    /**
     * Reads view heights and positions, so it relies on layout having been measured. It stops any
     * existing ticker first, so a second call does not leave two tickers running.
     */
    override fun onLayoutReady() {
        super.onLayoutReady()

        //
        // ticker
        //
        tickerController?.stop()

        // Any placement other than BOTTOM or TOP yields no ticker view, which leads to the hiding
        // branch at the end.
        val tickerView: View? = when (settings.tickerView) {
            Placement.BOTTOM -> findViewById<View>(ResourceIds.act_main_tickerViewBottom)
            Placement.TOP -> findViewById<View>(ResourceIds.act_main_tickerViewTop)
            else -> null
        }
        // When history is shown at the top, the pager's top margin is set to the drag handle's
        // height so the pages start below it.
        if (settings.isTickerHistory) {
            if (settings.tickerView === Placement.TOP) {
                val pager = findViewById<ViewPager2>(ResourceIds.act_main_viewPager)
                val lp = pager.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = findViewById<View>(ResourceIds.act_main_itemDrag).height
                pager.layoutParams = lp
            }
        }
        if (tickerView != null) {
            //
            // calculate indent for ticker
            //
            val historyBottomPoint = findViewById<View>(ResourceIds.act_main_historyContainerBottomPoint)
            // Computes the indent from the bottom point's y. For TOP placement the bottom ticker's
            // height is added. For example, y 300 and height 40 give 340 for TOP and 300 for
            // BOTTOM. The height is read before the view is hidden.
            var indent = historyBottomPoint.y
            val height = findViewById<View>(ResourceIds.act_main_tickerViewBottom).height
            findViewById<View>(ResourceIds.act_main_tickerViewBottom).visibility = View.GONE
            if (settings.tickerView !== Placement.BOTTOM) {
                indent += height.toFloat()
            }

            //
            // toolbar container height
            //
            val historyContainer = findViewById<LinearLayout>(ResourceIds.act_main_historyContainer)
            val toolbarContainer = findViewById<LinearLayout>(ResourceIds.act_main_toolbarContainer)
            // Passes the toolbar container's height to the controller as the bottom edge of the
            // tab area.
            val tabsBottom = toolbarContainer.height.toFloat()

            //
            // build controller
            //
            tickerController = TickerController(
                this,
                tickerView,
                historyContainer,
                tabsBottom,
                indent,
                if (settings.titleStyle == "icon") findViewById<ImageView>(ResourceIds.act_main_titleIcon) else findViewById<TextView>(ResourceIds.act_main_titleView),
                object : TickerController.TickerListener {
                    // A ticker item without a type opens STREAM.
                    override fun onItemSelected(item: Ticker) {
                        if (item.type == null) {
                            item.type = Screen.STREAM
                        }

                        // send tracking
                        val trackingId = item.trackingKey
                        if (!TextUtils.isEmpty(trackingId)) {
                            Analytics.trackEvent(this@MainActivity, AnalyticsEvent.CLICK_TICKER, AnalyticsParam("tickerType", trackingId!!))
                        }

                        //
                        // build params bundle
                        //
                        val bundle = Bundle()
                        // City discovery items carry city and country; all other items carry the
                        // target user id. Empty values are left out, which makes openCityDiscovery
                        // do nothing and makes CHAT or FOREIGN_PROFILE fall back to the first tab.
                        if (item.type === Screen.DISCOVERY_CITY || item.type === Screen.DISCOVERY_CITY_ONLINE) {
                            if (!TextUtils.isEmpty(item.city) && !TextUtils.isEmpty(item.country)) {
                                bundle.putString("city", item.city)
                                bundle.putString("country", item.country)
                            }
                        } else {
                            if (!TextUtils.isEmpty(item.target)) {
                                bundle.putString("userId", item.target)
                            }
                        }

                        //
                        // open target
                        //
                        openTarget(item.type!!, bundle)
                    }
                })
            tickerController?.start()
        } else {
            // With no ticker placement, the ticker views and the history container are all hidden.
            findViewById<View>(ResourceIds.act_main_tickerViewTop).visibility = View.GONE
            findViewById<View>(ResourceIds.act_main_tickerViewBottom).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.act_main_historyContainer).visibility = View.GONE
        }

        //
        // navigation
        //
        val navigation = findViewById<NavigationView>(ResourceIds.act_main_navigationView)
        // In TOP and bottom modes onCreate removed this view from its parent, so findViewById
        // returns null and the safe call skips it.
        navigation?.bringToFront()
    }

    /**
     * Walks tabs by index, so each badge lands on the position of its screen. Only the chat list,
     * visitors, likes and notifications screens have counters, and tabs for other screens keep
     * their badges. It runs on resume and on every CountersReloadedEvent.
     */
    fun updateBadges() {
        val counters = AppState.get(this).countManager

        //
        // update counters
        //
        var i = 0
        val l = tabs.size
        while (i < l) {
            val target = tabs[i]
            when (target) {
                Screen.CHATLIST -> updateBadge(i, counters.messageCount)
                Screen.VISITORS -> updateBadge(i, counters.visitCount)
                Screen.LIKES -> updateBadge(i, counters.likesCount)
                Screen.NOTIFICATIONS -> updateBadge(i, counters.notificationCount)
                else -> {
                }
            }
            i++
        }
    }

    /**
     * Returns the live list rather than a copy, so callers that change it also change tab indexing
     * here.
     */
    fun getTabs(): ArrayList<Screen> {
        return tabs
    }

    protected fun getTickerController(): TickerController? {
        return tickerController
    }

    /**
     * Screens that are separate activities are launched directly, and everything else goes to
     * openFallback. The drawer selection and the stored target are updated in every case. For
     * example, a CHAT saved this way restores with no bundle and ends up showing the first tab.
     */
    protected fun openTarget(target: Screen, targetData: Bundle? = null) {
        when (target) {
            Screen.CHAT, Screen.FOREIGN_PROFILE -> {
                // The user is loaded asynchronously by id. onStart switches to the first tab, and
                // onFirstResult then opens chat or profile with the loaded user.
                val userId = targetData?.getString("userId", null)
                if (!TextUtils.isEmpty(userId)) {
                    val repository = RelationRepository(this)
                    repository.loadUser(userId!!, object : ResultCallback<User>() {
                        override fun onStart() {
                            selectTab(null)
                        }

                        override fun onFirstResult(data: User) {
                            if (target === Screen.CHAT) {
                                ChatActivity.start(this@MainActivity, data)
                            } else {
                                ProfileActivity.start(this@MainActivity, data)
                            }
                        }
                    })
                } else {
                    // no data, open first tab
                    selectTab(null)
                }
            }
            Screen.COINS -> {
                startActivity(PurchaseActivity.createIntent(this))
            }
            Screen.MY_PROFILE -> ProfileActivity.start(this)
            Screen.MY_PROFILE_EDIT -> ProfileActivity.start(this, null, true)
            // The surrounding variants open radius discovery, with an online flag for the _ONLINE
            // variant. The city variants need city and country in the bundle.
            Screen.DISCOVERY_CITY, Screen.DISCOVERY_CITY_ONLINE, Screen.DISCOVERY_SURROUNDING, Screen.DISCOVERY_SURROUNDING_ONLINE -> if (target === Screen.DISCOVERY_SURROUNDING || target === Screen.DISCOVERY_SURROUNDING_ONLINE) {
                CityOrRadiusActivity.startOnline(this, target === Screen.DISCOVERY_SURROUNDING_ONLINE)
            } else {
                openCityDiscovery(target, targetData)
            }
            else -> openFallback(target)
        }
        drawerController?.selectTarget(target)
        this.target = target
    }

    /**
     * GHOST and ICEBREAKER are not pager pages; they open the activation dialog and report
     * success. Null means the first tab. It returns false only when the screen is not in tabs,
     * which lets openFallback try related screens.
     */
    fun selectTab(target: Screen? = null): Boolean {
        if (target === Screen.GHOST) {
            ActivateShopItemDialog.show(this, ExtraOption.GHOST)
            return true
        } else if (target === Screen.ICEBREAKER) {
            ActivateShopItemDialog.show(this, ExtraOption.ICEBREAKER)
            return true
        }
        val index = if (target != null) tabs.indexOf(target) else 0
        if (index >= 0) {
            val pager = findViewById<ViewPager2>(ResourceIds.act_main_viewPager)
            // In LEFT mode the page is switched without smooth scrolling; the other modes animate
            // it.
            pager.setCurrentItem(index, settings.menu !== Placement.LEFT)
            if (settings.menu === Placement.BOTTOM) {
                val navBar = findViewById<BottomNavigationView>(ResourceIds.act_main_navigation)
                // Bottom menu item ids match tab indices; tabs past the five items have none.
                navBar.menu.findItem(index)?.isChecked = true
            }
            return true
        }
        return false
    }

    /**
     * Does nothing unless both city and country are non-empty.
     */
    protected fun openCityDiscovery(target: Screen, targetData: Bundle?) {
        val city = targetData?.getString("city", null)
        val country = targetData?.getString("country", null)
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) {
            CityOrRadiusActivity.start(this, city!!, country!!, target === Screen.DISCOVERY_CITY_ONLINE)
        }
    }

    /**
     * The order matters here: settings must be loaded before the title, ghost and tab setup, and
     * tabs and navigation must exist before handleIntent, because openTarget and selectTab read
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        AppState.get(this).let {
            if (it.ratingData.shouldShowDialog(this)) {
                DialogUtils.showRatingDialog(this)
            }
        }

        // Clears all of this app's posted notifications every time the activity is created.
        NotificationManagerCompat.from(this).cancelAll()

        Analytics.trackEvent(this, AnalyticsEvent.APP_START)

        //
        // toolbar
        //
        setSupportActionBar(findViewById(ResourceIds.act_main_toolbar))
        val toolbar = findViewById<Toolbar>(ResourceIds.act_main_toolbar)
        toolbar?.setOnMenuItemClickListener{
            handleMenuItem(it)
        }

        // Sets the lateinit settings field, which all later setup depends on.
        settings = SyncRepository(this).client.viewSettings

        //
        // menu button style (text title or icon)
        //
        val mainMenu = findViewById<TextView>(ResourceIds.act_main_titleView)
        // A titleStyle of "icon" shows the icon; any other value shows the text title.
        // onLayoutReady uses the same check to choose which view it hands to the ticker.
        mainMenu.visibility = if (settings.titleStyle == "icon") View.GONE else View.VISIBLE
        val menuIcon = findViewById<ImageView>(ResourceIds.act_main_titleIcon)
        menuIcon.visibility = if (settings.titleStyle == "icon") View.VISIBLE else View.GONE

        // check active ghost item
        if (settings.isGhost) {
            // The lookup is asynchronous. A non-empty result sets ghostMode and invalidates the
            // options menu, so onCreateOptionsMenu runs again and picks a ghost variant.
            val unlockRepository = UnlockRepository(this)
            unlockRepository.getItemsByType(ExtraOption.GHOST, object : ResultCallback<List<ShopItem>>() {
                override fun onBeforeResult(data: List<ShopItem>) {
                    if (!data.isEmpty()) {
                        ghostMode = true
                        invalidateOptionsMenu()
                    }
                }
            })
        }

        //
        // tabs
        //
        tabs = settings.tabs
        val pager = findViewById<ViewPager2>(ResourceIds.act_main_viewPager)
        val tabsAdapter = TabsStateAdapter(this, tabs)
        pager.adapter = tabsAdapter
        // Swiping is disabled, so pages change only through selectTab or the tab mediator.
        pager.isUserInputEnabled = false
        var i: Int
        val l: Int
        when (settings.menu) {
            Placement.LEFT -> {
                //
                // add favs and ghost buttons
                //
                if (settings.isFavorites) {
                    // FAVORITES is inserted at index 0 only if it is missing, which shifts every
                    // other tab up by one. GHOST is appended at the end, and selecting it shows a
                    // dialog instead of a page.
                    if (tabs.indexOf(Screen.FAVORITES) < 0) tabs.add(0, Screen.FAVORITES)
                }
                if (settings.isGhost) {
                    tabs.add(Screen.GHOST)
                }

                //
                // left drawer menu
                //
                drawerController = SideMenu(this, findViewById(ResourceIds.act_main_drawerLayout), tabs, object : OnMenuTargetListener {
                    // Drawer picks go through openTarget, so they behave the same as intents and
                    // ticker taps.
                    override fun onTargetSelected(target: Screen) {
                        openTarget(target)
                    }
                }, settings)
                // The burger icon replaces the up arrow. Its android.R.id.home clicks toggle the
                // drawer in onOptionsItemSelected.
                supportActionBar?.setHomeAsUpIndicator(R.drawable.menu_burger)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)

                //
                // hide other menus
                //
                findViewById<BottomNavigationView>(ResourceIds.act_main_navigation).visibility = View.GONE
                findViewById<TabLayout>(ResourceIds.act_main_tabbar).visibility = View.GONE
            }
            Placement.TOP -> {
                // The drawer's NavigationView is removed from its parent, and the cast assumes
                // that parent is a DrawerLayout.
                findViewById<NavigationView>(ResourceIds.act_main_navigationView).let {
                    val layout = it.parent as DrawerLayout
                    layout.removeView(it)
                }

                findViewById<BottomNavigationView>(ResourceIds.act_main_navigation).visibility = View.GONE

                val topMenu = findViewById<TabLayout>(ResourceIds.act_main_tabbar)
                topMenu.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Switching tabs resets any dragged ticker state.
                        tickerController?.resetDrag()
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })

                // Links tab positions to pager pages and takes each tab's icon from the screen at
                // the same index.
                TabLayoutMediator(topMenu, pager, object : TabLayoutMediator.TabConfigurationStrategy{
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.setIcon(Screen.getIconRes(tabs.get(position)))
                    }
                })
                    .attach()
            } else -> {
                //
                // hide other menus
                //
                findViewById<NavigationView>(ResourceIds.act_main_navigationView).let {
                    val layout = it.parent as DrawerLayout
                    layout.removeView(it)
                }

                findViewById<TabLayout>(ResourceIds.act_main_tabbar).visibility = View.GONE

                val navigationView = findViewById<BottomNavigationView>(ResourceIds.act_main_navigation)
                val menu = navigationView.menu
                // Removes any inflated items so only the generated items remain.
                menu.clear()

                //
                // bottom bar menu
                //
                i = 0
                l = tabs.size
                while (i < l) {
                    // BottomNavigationView allows at most five items, so only indices 0 to 4 get
                    // an item, and each item's id is its tab index. With 7 tabs, tabs 5 and 6 have
                    // no item and open only through openTarget.
                    if (i <= 4) {
                        menu.add(0, i, 0, "").setIcon(Screen.getIconRes(tabs[i]))
                    }
                    i++
                }
                // The item id is used directly as an index into tabs, which relies on the ids
                // assigned above.
                navigationView.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener{
                    val item = it.itemId
                    selectTab(tabs[item])
                    tickerController?.resetDrag()
                    true
                })
            }
        }

        // Its onPause and onResume are forwarded from this activity's lifecycle methods.
        helper = PaymentCoordinator(this, null)

        //
        // check intent
        //
        handleIntent(savedInstanceState)

        //
        // sync
        //
        val syncService = ChatSyncService(this)
        // Starts a chat sync every time the activity is created.
        syncService.syncChats()
    }

    /**
     * LEFT mode shows no options menu. Otherwise the favorites button is shown only when favorites
     * are enabled but not a tab. For example, favorites enabled, not in tabs and ghostMode false
     * inflates main_fav.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (settings.menu !== Placement.LEFT) {
            val showFavorites = settings.isFavorites && tabs.indexOf(Screen.FAVORITES) < 0
            menuInflater.inflate(if (showFavorites && ghostMode) R.menu.main_fav_ghost else if (showFavorites) R.menu.main_fav else if (ghostMode) R.menu.main_ghost else R.menu.main, menu)
        }
        return true
    }

    /**
     * Refreshes every tab badge from the counter manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CountersReloadedEvent) {
        updateBadges()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button exists only in LEFT mode; in other modes the safe call does nothing but
        // the click is still consumed.
        if (item.itemId == android.R.id.home) {
            drawerController?.toggleDrawer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets other components navigate this activity the same way an intent would.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OpenScreenEvent) {
        openTarget(event.target, event.bundle)
    }

    /**
     * Stops the ticker so it does not run while the activity is paused.
     */
    override fun onPause() {
        helper.onPause()
        tickerController?.stop()
        super.onPause()
    }

    /**
     * Counters may have changed while paused, so badges are rebuilt here. The drawer user is also
     * refreshed from the repository.
     */
    override fun onResume() {
        super.onResume()
        updateBadges()
        tickerController?.start()
        drawerController?.let{
            val user = UserRepository(this).getCurrentUser()
            if (user != null)
                it.updateUser(user)
        }
        helper.onResume()
    }

    /**
     * Stores the screen name using toString. The round trip through Screen.valueOf in handleIntent
     * relies on toString returning that name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (target != null) {
            outState.putString("target", target.toString())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Only starts or stops the existing controller. A placement change does not rebuild the
     * ticker, and nothing happens if no controller was built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SettingsEvent) {
        if (event.settings.tickerView !== Placement.HIDE) {
            tickerController?.start()
        } else {
            tickerController?.stop()
        }
    }

    /**
     * Builds a plain intent for this activity with no target extras, so handleIntent opens STREAM
     * unless saved state exists.
     */
    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }
}
