/*
 * Receives callbacks for a selected type/action pair and for selected AboutMeType items.
 */
package com.alvira.datingapp.views

import com.alvira.datingapp.filters.AboutMeType

interface ActionListener {
    fun onPairSelected(type: String, action: String)
    fun onItemsSelected(type: AboutMeType, items: ArrayList<String>)
}
