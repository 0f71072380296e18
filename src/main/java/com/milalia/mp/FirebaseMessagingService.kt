/*
 * Handles Firebase Cloud Messaging callbacks: each refreshed registration token is written to a
 * new auto-ID document in the Firestore "devices" collection, and each incoming message has its
 * sender, data payload and any notification body logged.
 */
package com.milalia.mp

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    // Handle refreshed token
    override fun onNewToken(token: String) {
        Log.d("TAG", "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    // Send token to firestore
    private fun sendRegistrationToServer(token: String) {
        // Get firestore instance
        val firestore = FirebaseFirestore.getInstance()

        // Send to firestore
        firestore
            .collection("devices")
            .document()
            .set(hashMapOf(
                "token" to token
            ))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("TAG", "From: ${remoteMessage.from}")

        Log.d("TAG", "Message data payload: ${remoteMessage.data}")

        handleNow()

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // Only messages that carry a notification payload reach this log; data-only messages
            // stop after the data-payload log above.
            Log.d("TAG", "Message Notification Body: ${it.body}")
        }
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
        Log.d("ContentValues", "Short lived task is done.")
    }

}
