/*
 * Checks MainActivity's first screen, its version check, the QR menu item and the back press. The
 * version check works on document version/uptodate: storeVersion writes its "value" field before a
 * launch, and storedVersion reads it back after the launch's writes. Each launch can then be
 * judged by what it left in the database and by the latest toast.
 */
package com.milalia.mp

import android.widget.ImageView
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = freshApp()

    @Test
    fun startShowsSearchFilterTabsAndAds() {
        val activity = launchMain()
        assertTrue(activity.supportActionBar!!.isShowing)
        assertNotNull(activity.findViewById<Toolbar>(R.id.action_bar).menu.findItem(R.id.mi_qr_scanner))
        // Identity checks: the static svProduct and ivFilter must be this activity's own views,
        // since tests drive search and filter through them.
        assertTrue(activity.findViewById<SearchView>(R.id.sv_product) === MainActivity.svProduct)
        assertTrue(activity.findViewById<ImageView>(R.id.iv_filter) === MainActivity.ivFilter)
        val titles = tabTitles(activity)
        // Fourteen category tabs; only the first three and the last title are pinned.
        assertEquals(14, titles.size)
        assertEquals(listOf("Beras & Mihun", "Minyak Masak", "Kicap & Sos"), titles.take(3))
        assertEquals("Mentega & Jem", titles.last())
        assertNotNull(activity.findViewById<AdView>(R.id.adView))
        assertEquals("ca-app-pub-0000000000000000/0000000000", MainActivity.mInterstitialAd.adUnitId)
        // An interstitial load starts at launch and is still loading, so nothing is shown yet.
        assertTrue(MainActivity.mInterstitialAd.isLoading)
    }

    private fun storedVersion(): Any? {
        // "unread" stays only if the read never succeeds. A missing document gives null.
        var value: Any? = "unread"
        FirebaseFirestore.getInstance().collection("version").document("uptodate").get()
            .addOnSuccessListener { value = it.data?.get("value") }
        idle()
        return value
    }

    private fun storeVersion(value: Int) {
        FirebaseFirestore.getInstance().collection("version").document("uptodate").set(hashMapOf("value" to value))
    }

    @Test
    fun versionCheckSeedsRaisesOrAsksForUpdate() {
        // versionCode is 1. A database without the document gets it seeded.
        val seed = System.clearProperty("firestore.data")
        try {
            launchMain()
            assertEquals(1, storedVersion())
        } finally {
            System.setProperty("firestore.data", seed)
        }
        // Drops the unseeded database so the next launch reloads the seed file.
        freshApp()
        // Stored 0 is below versionCode 1: the launch raises it to 1 and shows no toast.
        storeVersion(0)
        launchMain()
        assertEquals(1, storedVersion())
        assertNull(ShadowToast.getTextOfLatestToast())

        // Stored 2 is above 1: the launch asks for an update and leaves 2 in place.
        storeVersion(2)
        launchMain()
        assertEquals("Please Update to Latest Version", ShadowToast.getTextOfLatestToast())
        assertEquals(2, storedVersion())
    }

    @Test
    fun menuItemOpensQrScanner() {
        val activity = launchMain()
        shadowOf(activity).clickMenuItem(R.id.mi_qr_scanner)
        assertEquals(QRScanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backLetsTheAdSdkSeeThePressThenCloses() {
        val activity = launchMain()
        activity.onBackPressed()
        // single() requires exactly one log from the ad SDK's back handler, naming MainActivity,
        // before the activity finishes.
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").single().msg.contains("MainActivity"))
        assertTrue(activity.isFinishing)
    }
}
