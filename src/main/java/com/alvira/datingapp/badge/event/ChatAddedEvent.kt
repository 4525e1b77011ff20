package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.Chat

/**
 * Posted with a chat that has just been stored for the first time.
 */
class ChatAddedEvent(val item: Chat)
