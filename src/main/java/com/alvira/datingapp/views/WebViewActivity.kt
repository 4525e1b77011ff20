/*
 * Screen that shows a web page under a toolbar, opened either with a raw title and url or with a
 * named WebPage. onCreate reads the intent extras, shows the title, configures the WebView and
 * loads the url; with no url it goes back at once. For the privacy policy page it also wires an
 * adjust button that appears near the end of the page and toggles the application's adjust
 * setting. When a plain url was opened, links to the app's own domain close the screen. The
 * Launcher companion builds intents for both modes or hands a page to an outside viewer.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.appspartner.flirtme.R
import com.alvira.datingapp.DatingApplication
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.widgets.ObservableWebView
import java.util.Locale

/**
 * Displays Webview in a common toolbar layout
 */
class WebViewActivity : BasicActivity() {

    private fun normalizeUrl(url: String): String {
        return url
    }

    /**
     * The label names what the next tap does: the disable text while adjust is enabled, the enable
     * text otherwise.
     */
    private fun updateAdjustButton(enabled: Boolean) {
        val button = findViewById<Button>(R.id.act_webv_btAdjust)
        button.text = getString(if (enabled) R.string.disable_adjust else R.string.enable_adjust)
    }

    /**
     * The toolbar up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val toolbar = findViewById<Toolbar>(R.id.act_webv_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        var title = ""
        var url = ""
        var isPrivacy = false
        var link: WebPage? = null

        // A url extra wins over a link extra. With url, a title extra must also be present for the
        // !! to pass; link must be a WebPage constant name, since valueOf throws otherwise.
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("url")) {
                url = intent.extras!!.getString("url")!!
                title = intent.extras!!.getString("title")!!
            } else if (intent.extras!!.containsKey("link")) {
                link = WebPage.valueOf(intent.extras!!.getString("link")!!)
                url = link.getUrl(this)
                title = getString(link.titleResId)
                isPrivacy = link == WebPage.PRIVACY_POLICY
            }
        }

        // An empty url means neither extra was usable, and the screen closes through back.
        if (!TextUtils.isEmpty(url)) {
            val titleView = findViewById<TextView>(R.id.act_webv_titleView)
            titleView.text = title

            if (isPrivacy) {
                val scrollableWebView =
                    findViewById<ObservableWebView>(R.id.act_webv_webView)
                scrollableWebView.setOnVerticalScrollListener(object :
                    ObservableWebView.ScrollListener {
                    override fun onVerticalScrollChanged(
                        webView: WebView, verticalScrollRange: Int, verticalScrollOffset: Int,
                        oldVerticalScrollOffset: Int
                    ) {
                        val button = findViewById<Button>(R.id.act_webv_btAdjust)
                        // The button shows once more than 90% of the scroll range is passed; for
                        // example, offset 950 of range 1000 gives 0.95 and shows it, while 800
                        // gives 0.8 and hides it.
                        val shouldShow = (verticalScrollOffset.toFloat() / verticalScrollRange) > 0.9
                        button.visibility = if (shouldShow) View.VISIBLE else View.GONE

                    }
                })

                findViewById<Button>(R.id.act_webv_btAdjust).setOnClickListener {
                    // Only a DatingApplication can toggle; the state that toggleAdjust returns
                    // sets the new label.
                    if (application is DatingApplication) {
                        updateAdjustButton((application as DatingApplication).toggleAdjust())
                    }
                }
                // The first label comes from the stored adjust state.
                updateAdjustButton(AppState.get(this).adjustEnabled)
            }

            // Set up the WebView, attach the WebViewClient for call back handling
            // and then pass the url to it
            val webView = findViewById<ObservableWebView>(R.id.act_webv_webView)
            webView.webViewClient = object : WebViewClient() {
                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    // Check if this is the same domain
                    // Uri parses any scheme, such as mailto or tel, where URL would throw.
                    val host = Uri.parse(url).host ?: ""
                    // The own domain is app_name in lowercase plus ".com", matched
                    // case-insensitively at the end of the host, and only when no WebPage link was
                    // given; returning false lets the WebView load every other url itself.
                    if ((host.endsWith(getString(R.string.app_name).lowercase(Locale.getDefault()) + ".com", true)
                    &&
                    link == null)) {
                        // Own domain reached from a plain url page: close this screen
                        finish()
                        return true
                    }
                    return false
                }
            }
            // These settings turn the wide viewport and zoom off and JavaScript on, all on the
            // same WebView.
            val settings = findViewById<ObservableWebView>(R.id.act_webv_webView).settings
            settings.useWideViewPort = false
            findViewById<ObservableWebView>(R.id.act_webv_webView).settings.setSupportZoom(false)
            findViewById<ObservableWebView>(R.id.act_webv_webView)
                .getSettings().setJavaScriptEnabled(true)

            webView.loadUrl(normalizeUrl(url))
        } else {
            this.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView together with the activity.
        findViewById<ObservableWebView>(R.id.act_webv_webView).onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the WebView that onPause paused.
        findViewById<ObservableWebView>(R.id.act_webv_webView).onResume()
    }

    companion object Launcher {
        /**
         * Opens one of the app's pages here; onCreate reads its name from the "link" extra.
         */
        fun start(context: Context, page: WebPage) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("link", page.name)
            context.startActivity(intent)
        }

        /**
         * Opens the page's url in whatever app handles ACTION_VIEW, not on this screen.
         */
        fun openLink(context: Context, link: WebPage) {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(link.getUrl(context))
            context.startActivity(i)
        }

        /**
         * Plain url mode, where links to the app's own domain close the screen.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
