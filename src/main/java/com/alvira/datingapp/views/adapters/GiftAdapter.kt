/*
 * Shows shop items as gift rows in a RecyclerView, each with a price label and an image, and
 * reports a tapped item to a GiftSelectListener. The item list is fixed at construction. Each
 * holder remembers the item it last bound so that its row click can hand that item back.
 */
package com.alvira.datingapp.views.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.widgets.NetworkImage

class GiftAdapter(activity: Activity, items: List<ShopItem>, onSelectListener: GiftAdapter.GiftSelectListener) : RecyclerView.Adapter<GiftAdapter.GiftHolder>() {

    private val inflater: LayoutInflater
    /**
     * Kept as given. Nothing here changes it or sends change notifications, so the row count stays
     * the constructor list's size.
     */
    private val items: List<ShopItem>
    private val activity: Activity = activity
    private val listener: GiftSelectListener

    init {
        inflater = LayoutInflater.from(activity)
        this.items = items
        this.listener = onSelectListener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GiftHolder, i: Int) {
        holder.bindGift(items[i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): GiftHolder {
        return GiftHolder(inflater.inflate(R.layout.item_list_gift, parent, false), listener)
    }

    /**
     * Uses the position as the id, which stays consistent because the list never changes inside
     * this adapter.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    interface GiftSelectListener {
        fun onGiftSelected(item: ShopItem)
    }

    inner class GiftHolder(v: View, onSelectListener: GiftSelectListener) : RecyclerView.ViewHolder(v) {
        private val priceText: TextView
        private val giftImage: NetworkImage
        val listener: GiftAdapter.GiftSelectListener

        /**
         * Null until bindGift runs, so a tap on a row that was never bound is ignored.
         */
        private var gift: ShopItem? = null

        init {
            priceText = v.findViewById(com.alvira.datingapp.R.id.itm_lst_gft_giftPrice)
            giftImage = v.findViewById(com.alvira.datingapp.R.id.itm_lst_gft_image)

            this.listener = onSelectListener

            v.setOnClickListener { view ->
                val gift = gift
                if (gift != null) {
                    listener.onGiftSelected(gift)
                }
            }
        }

        fun bindGift(item: ShopItem) {
            this.gift = item
            // The label is the toString of item.price followed by " Coins".
            priceText.text = item.price.toString() + " Coins"
            giftImage.setImageUrl(item.img)
        }
    }
}
