/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message's data map goes to a new
 * PushNotifier, and each refreshed registration token is passed to SyncRepository.updateToken.
 */
package com.alvira.datingapp.notification.push

import com.alvira.datingapp.chat.repository.SyncRepository
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val helper = PushNotifier(this)
        helper.handleData(remoteMessage.data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SyncRepository(baseContext).updateToken(token)
    }
}
