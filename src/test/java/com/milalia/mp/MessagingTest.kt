/*
 * Checks the app's FirebaseMessagingService. The package manager must resolve it for the
 * MESSAGING_EVENT action. Each new token must be stored as its own document in "devices". A
 * received message must log its sender, data payload and notification body under tag "TAG".
 */
package com.milalia.mp

import android.content.Intent
import android.os.Bundle
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Test
    fun hostFindsTheServiceWhichStoresTokensAndLogsMessages() {
        freshApp()
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(FirebaseMessagingService::class.java.name, found.single().serviceInfo.name)

        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        service.onNewToken("token-2")
        // Success listeners run on the main thread, so tokens fill only during idle().
        val tokens = ArrayList<Any?>()
        FirebaseFirestore.getInstance().collection("devices").get()
            .addOnSuccessListener { result -> result.forEach { tokens.add(it.data["token"]) } }
        idle()
        // Both tokens remain, in write order; the second does not replace the first.
        assertEquals(listOf("token-1", "token-2"), tokens)

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender-1")
            // "offer" is the only expected data key; "from" and the gcm keys stay out of the
            // payload, as "{offer=10%}" shows.
            putString("offer", "10%")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Promo")
        }))
        val logs = ShadowLog.getLogsForTag("TAG").map { it.msg }
        // containsAll ignores order and extra lines. On failure the message lists every logged
        // line.
        assertTrue(logs.toString(), logs.containsAll(listOf("From: sender-1", "Message data payload: {offer=10%}",
            "Message Notification Body: Promo")))
    }
}
