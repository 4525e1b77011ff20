package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * Posted with a chat that has been deleted.
 */
class ChatDeletedEvent(val item: Chat)
