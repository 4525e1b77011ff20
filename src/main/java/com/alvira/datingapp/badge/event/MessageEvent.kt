/*
 * An EventBus message carrying one ChatMessage.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.ChatMessage

class MessageEvent(val message: ChatMessage)
