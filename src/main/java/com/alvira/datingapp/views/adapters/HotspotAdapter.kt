/*
 * Lists Country hotspots, each row showing an image and a name, and opens CityOrRadiusActivity for
 * the tapped one. setHotspots swaps in the given list and refreshes all rows. Each holder
 * remembers its last bound Country, so its click listener, attached once, uses the current data.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.Country
import com.alvira.datingapp.views.CityOrRadiusActivity
import com.alvira.datingapp.widgets.NetworkImage

class HotspotAdapter(val context: Context) : RecyclerView.Adapter<HotspotAdapter.HotspotViewHolder>() {

  private val inflater = LayoutInflater.from(context)
  private var hotspots: List<Country> = ArrayList()

  override fun getItemId(i: Int): Long {
    return i.toLong()
  }

  override fun getItemCount(): Int {
    return hotspots.size
  }

  override fun onBindViewHolder(hotspotViewHolder: HotspotViewHolder, i: Int) {
    hotspotViewHolder.bind(this.hotspots[i])
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HotspotViewHolder {
    val inflate = this.inflater.inflate(R.layout.item_list_horizontal, viewGroup, false)
    return HotspotViewHolder(inflate)
  }

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list are drawn only after
   * a notify call.
   */
  fun setHotspots(list: List<Country>) {
    hotspots = list
    notifyDataSetChanged()
  }

  inner class HotspotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val imageView: NetworkImage = view.findViewById(ResourceIds.itm_lst_hrz_image)
    private val nameView: TextView = view.findViewById(ResourceIds.itm_lst_hrz_name)
    private var hotspot: Country? = null
    fun bind(hotspot: Country) {
      this.hotspot = hotspot
      this.imageView.setImageUrl(hotspot.image)
      this.nameView.text = hotspot.name
    }

    init {
      // Passes the hotspot's name and country along with false, and does nothing if the row was
      // never bound.
      view.setOnClickListener { hotspot?.let { CityOrRadiusActivity.start(context, it.name, it.country, false) } }
    }
  }
}
