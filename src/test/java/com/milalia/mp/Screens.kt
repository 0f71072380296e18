/*
 * Helpers shared by the tests. freshApp resets state kept in statics between tests. idle runs
 * queued main-looper work, which is how database results reach the screens. visibleRows lays out
 * the shown tab's list so its rows exist as child views to read.
 */
package com.milalia.mp

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers: a fresh seeded database, the app's start, and the rows the visible tab shows. */
fun freshApp() {
    // The next getInstance builds a new database and reloads the "firestore.data" file, dropping
    // earlier writes and the unreachable flag.
    FirebaseFirestore.instance = null
    // filterDistrict is static, so a district chosen in one test would otherwise carry into the
    // next.
    MainActivity.filterDistrict = "All"
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() runs create through visible; idle() then delivers the first snapshots so the tabs hold
 * rows.
 */
fun launchMain(): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun visibleRows(activity: MainActivity): List<View> {
    val page = activity.supportFragmentManager.fragments
        .filterIsInstance<CategoryFragment>().single { it.userVisibleHint }
    val list = page.requireView().findViewById<RecyclerView>(R.id.rv_product)
    // No layout pass happens on its own here, so the list is measured and laid out at 1080×1920 to
    // bind rows. Only rows that fit that height are returned.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun visibleNames(activity: MainActivity) = visibleRows(activity).map { it.text(R.id.tv_product_name) }

/** A row's name, brand and seller. */
fun rowTexts(row: View) = listOf(R.id.tv_product_name, R.id.tv_product_brand, R.id.tv_product_seller).map { row.text(it) }

/**
 * Titles in tab order, from index 0.
 */
fun tabTitles(activity: MainActivity) = activity.findViewById<TabLayout>(R.id.tl_category).let { tabs ->
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
}
