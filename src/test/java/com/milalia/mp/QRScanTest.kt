/*
 * Checks that QRScanActivity asks for the camera permission alone when it starts, and that
 * handleResult turns the scanned text into a web search URI.
 */
package com.milalia.mp

import android.Manifest
import android.content.Intent
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QRScanTest {
    @Test
    fun asksForTheCameraThenSearchesTheWebForTheScannedText() {
        val activity = Robolectric.buildActivity(QRScanActivity::class.java).setup().get()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Only the text matters here; raw bytes and result points are null.
        activity.handleResult(Result("a b&c", null, null, BarcodeFormat.QR_CODE))
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, search.action)
        // The text is form-encoded: the space becomes "+" and "&" becomes "%26", so the text
        // cannot end the query early.
        assertEquals("http://www.google.com/#q=a+b%26c", search.dataString)
    }
}
