/*
 * An EventBus message naming the ChatMessage that was deleted.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.ChatMessage

class MessageDeleteEvent(val message: ChatMessage)
