package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * EventBus event that carries the Chat an action applies to.
 */
class ChatActionEvent(val item: Chat)
