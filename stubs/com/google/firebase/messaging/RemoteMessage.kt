// Stand-in for com.google.firebase.messaging.RemoteMessage, built directly (e.g. by tests) in this process.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val title: String? = null, val body: String? = null)
}
