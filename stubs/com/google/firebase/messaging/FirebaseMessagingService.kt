// Stand-in for com.google.firebase.messaging.FirebaseMessagingService; in this process nothing calls it but tests.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    final override fun onBind(intent: Intent?): IBinder? = null
}
