/*
 * Caches the city and country TextViews of one suggestion row and fills them from a Location.
 */
package com.alvira.datingapp.views.adapters

import android.view.View
import android.widget.TextView
import com.alvira.datingapp.model.Location

internal class CityAutoCompleteViewHolder(v: View) {
    private var cityText: TextView
    private var countryText: TextView

    init {
        cityText = v.findViewById(com.alvira.datingapp.R.id.itm_lst_city_city)
        countryText = v.findViewById(com.alvira.datingapp.R.id.itm_lst_city_country)
    }

    fun bind(item: Location) {
        cityText.text = item.city
        countryText.text = item.countryName
    }
}
