/*
 * Lists purchasable coin packs either as a grid or as a list, and the grid flag picks the layout,
 * the view ids and the image set. A tap makes the tapped pack the only active one in the shared
 * packs list, redraws every row and reports the pack to the listener handed in through bind. Bind
 * fills in the coin count, the price with its currency, a badge in list mode only, and an image
 * chosen so that the last pack lines up with the last image.
 */
package com.alvira.datingapp.views.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.CoinPack
import kotlin.math.max
import kotlin.math.min

class PurchasePackAdapter(
    private val activity: Activity,
    val packs: List<CoinPack>,
    private val listener: OnPackChosenListener,
    val grid: Boolean
) : RecyclerView.Adapter<PurchasePackAdapter.PackViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Both sets hold six images. Bind clamps its index into this range, so extra packs reuse image
     * 0.
     */
    val coinImages: List<Int> = if (grid) {
        listOf<Int>(
            R.mipmap.coins1_alternative,
            R.mipmap.coins2_alternative,
            R.mipmap.coins3_alternative,
            R.mipmap.coins4_alternative,
            R.mipmap.coins5_alternative,
            R.mipmap.coins6_alternative
        )
    } else {
        listOf<Int>(
            R.mipmap.coin,
            R.mipmap.coins1,
            R.mipmap.coins2,
            R.mipmap.coins3,
            R.mipmap.coins4,
            R.mipmap.coins5
        )
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        holder.bind(position, packs[position], this.listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        return PackViewHolder(
            inflater.inflate(
                if (grid) R.layout.item_grid_purchase else R.layout.item_list_purchase,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return this.packs.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    interface OnPackChosenListener {
        fun onPackChosen(coinPack: CoinPack)
    }


    inner class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coinsText: TextView
        private val priceText: TextView
        /**
         * Only the list layout has a badge. In grid mode this stays null and bind skips it.
         */
        private val badgeView: View?
        private val packImage: ImageView
        /**
         * The pack and the listener stay null until bind, so a tap on an unbound row does nothing.
         */
        private var pack: CoinPack? = null
        private var listener: OnPackChosenListener? = null

        init {
            this.coinsText =
                if (grid) itemView.findViewById<TextView>(ResourceIds.itm_grd_prchs_coinsAlternative) else itemView.findViewById<TextView>(
                    ResourceIds.itm_lst_prchse_coins
                )
            this.priceText =
                if (grid) itemView.findViewById<TextView>(ResourceIds.itm_grd_prchs_priceAlternative) else itemView.findViewById<TextView>(
                    ResourceIds.itm_lst_prchse_price
                )
            this.badgeView =
                if (grid) null else itemView.findViewById<ImageView?>((ResourceIds.itm_lst_prchse_badge))
            this.packImage =
                if (grid) itemView.findViewById<ImageView>(ResourceIds.itm_grd_prchs_imageAlternative) else itemView.findViewById<ImageView>(
                    ResourceIds.itm_lst_prchse_image
                )

            itemView.setOnClickListener { v: View? ->
                if (this.pack != null) {
                    // An already active pack skips the reset and redraw but is still reported to
                    // the listener below.
                    if (!this.pack!!.active) {
                        for (pack in packs) {
                            // Every flag is cleared first, so after the tap this pack is the only
                            // active one.
                            pack.active = (false)
                        }
                        this.pack!!.active = (true)
                        // A full refresh is needed because the pack that was active before sits in
                        // another row.
                        notifyDataSetChanged()
                    }

                    if (this.listener != null) {
                        this.listener!!.onPackChosen(this.pack!!)
                    }
                }
            }
        }

        /**
         * The image index is max(0, images − packs + position) capped at images − 1. With 6 images
         * and 4 packs, positions 0 to 3 get images 2 to 5. With 8 packs, positions 0 to 2 all get
         * image 0 and position 7 gets image 5.
         */
        fun bind(position: Int, coinPack: CoinPack, onChooseListener: OnPackChosenListener) {
            this.pack = coinPack
            this.listener = onChooseListener
            this.coinsText.text =
                coinPack.numCoins.toString() + " " + this.itemView.context.getString(R.string.coins)
            this.priceText.text = coinPack.price.toString() + " " + coinPack.currency
            if (this.badgeView != null) {
                // The badge shows only when viewInfo is exactly the string "1". Any other value,
                // including null, hides it.
                this.badgeView.visibility =
                    if (coinPack.viewInfo == "1") View.VISIBLE else View.GONE
            }

            // Images are aligned to the end of the list, so the last pack always gets the last image
            this.packImage.setImageResource(
                coinImages.get(
                    min(
                        max(0, coinImages.size - packs.size + position),
                        coinImages.size - 1
                    )
                )
            )
        }
    }
}
