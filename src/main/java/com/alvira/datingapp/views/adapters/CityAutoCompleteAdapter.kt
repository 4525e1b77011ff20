/*
 * Supplies city suggestions for an autocomplete field from Location objects stored by setCities.
 * Each suggestion string is "city, countryName", and each dropdown row is drawn through
 * CityAutoCompleteViewHolder. The filter does not narrow anything: for any non-null text it
 * returns the stored list, so the suggestions are whatever setCities last stored.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.Location

class CityAutoCompleteAdapter(context: Context, resId: Int = R.layout.item_list_city) : ArrayAdapter<String>(context, resId), Filterable {
    private val inflater: LayoutInflater
    private var cities: List<Location> = ArrayList()
    private val layoutResId: Int = resId

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): String {
        // Builds the suggestion text, e.g. a Location with city Paris and countryName France gives
        // "Paris, France".
        return cities[position].city + ", " + cities[position].countryName
    }

    fun getCity(position: Int): Location {
        return cities[position]
    }

    fun setCities(list: List<Location>) {
        // Skips the replace and the refresh when both the old and the new list are empty.
        if (cities.size > 0 || list.size > 0) {
            cities = list
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return cities.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()

                if (constraint != null) {
                    // Hands back the stored list unchanged whatever the text is. A null constraint
                    // leaves the results empty with a count of zero.
                    val cities = this@CityAutoCompleteAdapter.cities
                    filterResults.values = cities
                    filterResults.count = cities.size
                }

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // Null or zero-count results send notifyDataSetInvalidated. Any other result sends
                // notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: CityAutoCompleteViewHolder

        // A new row stores its holder in the view tag, and a recycled row gets its holder back
        // from that tag instead of looking up its views again.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, null)
            holder = CityAutoCompleteViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CityAutoCompleteViewHolder
        }

        holder.bind(cities[position])

        return view
    }
}
