package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.ChatMessage

/**
 * EventBus event that carries the Message that was selected.
 */
class MessageSelectedEvent(val message: ChatMessage)
