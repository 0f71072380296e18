/*
 * Checks DetailActivity as reached from a tapped row of the first tab. openDetail launches
 * MainActivity, taps a row, checks that the started intent targets DetailActivity, and builds that
 * activity from the intent. click taps a button and returns the intent it started, so each
 * button's action and URI can be compared.
 */
package com.milalia.mp

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @Before
    fun setUp() = freshApp()

    /** Taps the row at [index] of the first tab, with no interstitial loaded, and opens what it starts. */
    private fun openDetail(index: Int): DetailActivity {
        val main = launchMain()
        visibleRows(main)[index].performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // Building from the captured intent gives DetailActivity exactly the extras the row put in
        // it.
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun DetailActivity.click(id: Int): Intent {
        findViewById<ImageButton>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun tappedProductOpensDetailWhoseButtonsCallBrowseAndMap() {
        val detail = openDetail(0)
        val root = detail.window.decorView
        // Row 0's name, brand, category, seller and address, read by view id.
        assertEquals(listOf("Beras Wangi 5kg", "Jati", "Beras & Mihun", "Kedai Runcit Ali", "12 Jalan Utama, Petaling Jaya"),
            listOf(R.id.tv_product_name, R.id.tv_product_brand, R.id.tv_product_category, R.id.tv_product_seller,
                R.id.tv_product_address).map { root.text(it) })
        // Only the image extra is checked, not a loaded image.
        assertEquals("https://example.com/beras.png", detail.intent.getStringExtra("IMAGE"))
        assertNotNull(detail.findViewById<AdView>(R.id.adView))

        val dial = detail.click(R.id.ibt_phone)
        // The phone button opens the dialer with a tel: URI; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0123456789", dial.dataString)
        val web = detail.click(R.id.ibt_web)
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://example.com/beras", web.dataString)
        val map = detail.click(R.id.ibt_gmaps)
        assertEquals(Intent.ACTION_VIEW, map.action)
        // Coordinates are matched by leading digits with any further digits allowed, so printing
        // of the doubles may vary. On failure, the URI is the assertion message.
        assertTrue(map.dataString, map.dataString!!.matches(Regex("geo:3\\.1073\\d*,101\\.60\\d*")))
    }

    @Test
    fun mapButtonIsGoneWithoutCoordinates() {
        // Row 1 has no coordinates, so the map button is removed from layout (GONE), not just
        // disabled.
        val detail = openDetail(1)
        assertEquals(View.GONE, detail.findViewById<ImageButton>(R.id.ibt_gmaps).visibility)
    }
}
