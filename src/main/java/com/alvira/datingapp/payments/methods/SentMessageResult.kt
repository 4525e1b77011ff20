/*
 * Pairs a sent ChatMessage with the sender's User object.
 */
package com.alvira.datingapp.payments.methods

import com.alvira.datingapp.model.ChatMessage
import com.alvira.datingapp.model.User

class SentMessageResult(val sentMessage: ChatMessage, val myUser: User)
