package com.milalia.mp

import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README): launches MainActivity in Robolectric, the Android host here, and
 * prints what the first screen shows. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launchMain()
        val tabs = activity.findViewById<TabLayout>(R.id.tl_category)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        println("${tabs.getTabAt(0)!!.text}:")
        for (row in visibleRows(activity)) {
            println("  " + listOf(R.id.tv_product_name, R.id.tv_product_brand, R.id.tv_product_seller)
                .joinToString(" | ") { row.text(it) })
        }
    }
}
