package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * Posted with a stored chat that has changed.
 */
class ChatUpdatedEvent(val item: Chat)
