/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
 * Google's servers and a google-services configuration that this project does not have.
 * It keeps the subscribed topics in memory; only the members that the app calls are here.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseMessaging private constructor() {

    private val topics = mutableSetOf<String>()

    /**
     * The topics this installation is subscribed to.
     */
    val subscribedTopics: Set<String>
        get() = synchronized(topics) { topics.toSet() }

    fun subscribeToTopic(topic: String): Task<Void> = change { topics.add(topic) }

    fun unsubscribeFromTopic(topic: String): Task<Void> = change { topics.remove(topic) }

    private fun change(update: () -> Unit): Task<Void> {
        val source = TaskCompletionSource<Void>()
        synchronized(topics) { update() }
        source.setResult(null)
        return source.task
    }

    companion object {
        private val messaging by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = messaging
    }
}
