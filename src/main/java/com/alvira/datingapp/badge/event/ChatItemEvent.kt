package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * EventBus event that carries a Chat list item to its subscribers.
 */
class ChatItemEvent(val item: Chat)
