/*
 * Pairs a channel id with an int that PushNotifier uses as the notification id.
 */
package com.alvira.datingapp.notification.push

class NotificationChannelSpec(val channel: String, val importance: Int) {
}
