// Stand-in for com.google.firebase.messaging.FirebaseMessaging that keeps the topic subscriptions in memory in this process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseMessaging private constructor() {
    private val subscribed = LinkedHashSet<String>()

    /** Not in Firebase: the topics this process is subscribed to, in subscription order. */
    val topics: Set<String> get() = synchronized(subscribed) { subscribed.toSet() }

    fun subscribeToTopic(topic: String) = change(topic) { subscribed.add(it) }

    fun unsubscribeFromTopic(topic: String) = change(topic) { subscribed.remove(it) }

    private fun change(topic: String, edit: (String) -> Unit) = run {
        val name = topic.removePrefix("/topics/")
        require(name.matches(VALID)) { "Invalid topic name: $topic" }
        synchronized(subscribed) { edit(name) }
        // The task is already complete here, whereas Firebase finishes it only after a server
        // round trip.
        TaskCompletionSource<Void>().apply { setResult(null) }.task
    }

    companion object {
        private val VALID = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
