package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.ChatMessage

/**
 * Posted with a stored message that has changed.
 */
class MessageUpdatedEvent(val message: ChatMessage)
