package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * EventBus event that carries a single Chat to its subscribers.
 */
class ChatEvent(val item: Chat)
