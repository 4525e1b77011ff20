package com.alvira.datingapp.badge.event

import com.alvira.datingapp.data.model.Message

/**
 * EventBus event that carries the Message that was selected.
 */
class MessageSelectedEvent(val message: Message)
