package com.milalia.mp

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README): launches MainActivity in Robolectric, the Android host here, and
 * prints what the first screen shows. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tl_category)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)?.text ?: "" })
        val pager = activity.findViewById<ViewPager>(R.id.vp_product)
        val list = pager.getChildAt(0).findViewById<RecyclerView>(R.id.rv_product)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        println("${tabs.getTabAt(0)?.text}:")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  " + listOf(R.id.tv_product_name, R.id.tv_product_brand, R.id.tv_product_seller)
                .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
    }
}
