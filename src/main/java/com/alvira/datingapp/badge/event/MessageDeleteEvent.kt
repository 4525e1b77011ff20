package com.alvira.datingapp.badge.event

import com.alvira.datingapp.data.model.Message

/**
 * EventBus event that carries the Message being deleted.
 */
class MessageDeleteEvent(val message: Message)
