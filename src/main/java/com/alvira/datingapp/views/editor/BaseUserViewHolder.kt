package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.views.ProfileActivity
import com.alvira.datingapp.widgets.NetworkImage
import com.appspartner.flirtme.R

/**
 * A user's cell in a stream: picture, name with age and the online mark. A tap opens the profile
 * unless the holder leaves taps to its container.
 */
abstract class BaseUserViewHolder(protected val context: Context, v: View, private val opensProfile: Boolean = true) : BaseViewHolder(v) {

    protected val image: NetworkImage = v.findViewById(R.id.itm_strm_image)
    protected val name: TextView = v.findViewById(R.id.itm_strm_name)
    protected val info: TextView = v.findViewById(R.id.itm_strm_info)
    private val online: ImageView = v.findViewById(R.id.itm_strm_online)

    open fun bind(user: User, position: Int) {
        image.setImageByUser(user)
        // The age is worked out from the birthday again on every bind.
        name.text = context.getString(R.string.name_age, user.name, DateHelpers.getAgeFromBirthDate(user.birthday))
        online.visibility = if (user.online) View.VISIBLE else View.GONE
        info.text = user.city
        // Set on each bind, so a recycled cell opens the user it shows now. Without opensProfile
        // no listener is set, and taps go to the container.
        if (opensProfile) itemView.setOnClickListener { ProfileActivity.start(context, user) }
    }
}
