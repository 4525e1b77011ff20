package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.ViewAnimator
import com.alvira.datingapp.views.adapters.UserStreamAdapter
import com.appspartner.flirtme.R

/**
 * A row of the user stream. withDetails shows the city (and withDistance the distance) under the
 * name; in a featured grid only the enlarged cells show them. animated fades each bound picture in.
 */
class StreamItemViewHolder(
    context: Context,
    v: View,
    private val withDetails: Boolean,
    private val animated: Boolean,
    private val withDistance: Boolean = false,
    private val featuredGrid: Boolean = false
) : BaseUserViewHolder(context, v) {

    override fun bind(user: User, position: Int) {
        super.bind(user, position)
        // With featuredGrid, position 3 shows the city and position 4 does not. Without it,
        // withDetails alone decides.
        val details = withDetails && (!featuredGrid || UserStreamAdapter.isFeatured(position))
        info.visibility = if (details) View.VISIBLE else View.GONE
        // Without a distance the city set by the base bind stays as it is.
        if (withDistance && user.distance.isNotEmpty()) info.text = context.getString(R.string.city_distance, user.city, user.distance)
        if (animated) ViewAnimator.fadeIn(context, image, R.anim.fade_in)
    }
}
