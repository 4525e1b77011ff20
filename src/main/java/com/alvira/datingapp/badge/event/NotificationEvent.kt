/*
 * Wraps the Notification that BadgeCounter posts when one arrives.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Notification

class NotificationEvent(val notification: Notification)
