/*
 * Shows notifications, each with an image, a relative date, an optional title and a text.
 * addNotification puts a single notification at the top with an insert animation. addNotifications
 * appends a batch at the bottom and redraws everything. Tapping a row posts an OpenScreenEvent
 * built from that notification's type and params.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.badge.event.OpenScreenEvent
import com.alvira.datingapp.model.Notification
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.widgets.NetworkImage

class NotificationAdapter(val context: Context) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

  private val inflater = LayoutInflater.from(this.context)
  private val notifications = ArrayList<Notification>()

  override fun getItemId(i: Int): Long {
    return i.toLong()
  }

  override fun getItemCount(): Int {
    return this.notifications.size
  }

  override fun onBindViewHolder(notificationViewHolder: NotificationViewHolder, i: Int) {
    notificationViewHolder.bind(this.notifications[i])
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): NotificationViewHolder {
    val inflate = this.inflater.inflate(R.layout.item_list_notification, viewGroup, false)
    return NotificationViewHolder(inflate)
  }

  /**
   * Position 0 is the top, so every existing row moves down one, and duplicates are not checked.
   */
  fun addNotification(notification: Notification) {
    this.notifications.add(0, notification)
    notifyItemInserted(0)
  }

  /**
   * Appends after the current entries, so adding the same batch twice shows it twice.
   */
  fun addNotifications(list: List<Notification>) {
    this.notifications.addAll(list)
    notifyDataSetChanged()
  }

  inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var notification: Notification? = null
    private val image: NetworkImage = view.findViewById(ResourceIds.itm_lst_ntfct_image)
    private val dateView: TextView = view.findViewById(ResourceIds.itm_lst_ntfct_date)
    private val headerView: TextView = view.findViewById(ResourceIds.itm_lst_ntfct_header)
    private val descriptionView: TextView = view.findViewById(ResourceIds.itm_lst_ntfct_descr)
    fun bind(notification: Notification) {
      this.notification = notification
      // When DateHelpers.isDifferentDay returns true the short date format is used; otherwise only
      // the time is shown.
      val simpleDateFormat = if (DateHelpers.isDifferentDay(notification.timestamp)) DateFormatType.FRONTEND_DATE_SHORT_WITH_TODAY else DateFormatType.FRONTEND_TIME
      this.dateView.text = DateHelpers.formatRelativeDate(context, notification.timestamp, simpleDateFormat)
      this.image.setImageUrl(notification.imageUrl)
      this.headerView.text = notification.title
      // Reads the text back from the view, so a null title and an empty title both hide the header
      // and free its space.
      this.headerView.visibility = if (TextUtils.isEmpty(this.headerView.text)) View.GONE else View.VISIBLE
      this.descriptionView.text = notification.text
    }

    init {
      view.setOnClickListener {
        // Missing params are sent as an empty string.
        notification?.let { OpenScreenEvent.post(it.type, it.params ?: "") }
      }
    }
  }
}
