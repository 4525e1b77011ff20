/*
 * Shows ticker entries as rows holding a network image and HTML-formatted text, and passes a
 * tapped entry to the ticker listener. The text color is decided once at construction from the
 * client's dark view setting, so a theme change takes effect only with a new adapter. Bind loads
 * the image from the ticker's URL and parses its text as HTML. The parse mode depends on the
 * platform version.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.Ticker
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.editor.TickerController
import com.alvira.datingapp.widgets.NetworkImage

class TickerAdapter(
    val context: Context,
    private val tickers: MutableList<Ticker>,
    val listener: TickerController.TickerListener
) : RecyclerView.Adapter<TickerAdapter.TickerViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * This holds a color resource id, not a resolved color, and bind resolves it on each call.
     */
    private val textColor: Int

    init {
        this.inflater = LayoutInflater.from(context)
        // The dark view setting picks the light text color, so text stays readable on a dark
        // background.
        this.textColor =
            if (AppState.get(context).client
                    .viewSettings.isDark
            ) R.color.text_light else R.color.text_dark
    }

    override fun onBindViewHolder(holder: TickerViewHolder, position: Int) {
        holder.bind(tickers.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TickerViewHolder {
        return TickerViewHolder(inflater.inflate(R.layout.item_ticker, parent, false))
    }

    override fun getItemCount(): Int {
        return this.tickers.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class TickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView
        private val image: NetworkImage
        /**
         * This stays null until bind, so taps on an unbound row are ignored.
         */
        private var ticker: Ticker?

        init {
            this.ticker = null
            this.textView = itemView.findViewById<TextView>(ResourceIds.itm_tcker_text)
            this.image = itemView.findViewById<NetworkImage>(ResourceIds.itm_tcker_image)

            itemView.setOnClickListener { v: View? ->
                if (this.ticker != null) {
                    listener.onItemSelected(this.ticker!!)
                }
            }
        }

        fun bind(ticker: Ticker) {
            this.ticker = ticker
            this.image.setImageUrl(ticker.imageUrl)
            this.textView.setTextColor(ContextCompat.getColor(context, textColor))

            // The fromHtml overload that takes flags exists only from API 24 (N). Compact mode
            // keeps line breaks after paragraphs and headings, and older versions fall back to the
            // legacy single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.textView.setText(
                    Html.fromHtml(
                        ticker.text,
                        Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    )
                )
            } else {
                this.textView.setText(Html.fromHtml(ticker.text))
            }
        }
    }
}
