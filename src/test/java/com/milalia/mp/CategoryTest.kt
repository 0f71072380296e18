/*
 * Checks MainActivity's product tabs: each tab lists its category's products and picks up
 * documents written later, tabs survive recreation, the shared search field narrows rows, and
 * choosing a district in FilterActivity rebuilds the tabs. setUp calls freshApp, so each test
 * starts from the seeded database with the district filter at "All". Products are written straight
 * through FirebaseFirestore. idle() then runs the main looper so that posted snapshots reach the
 * tab before rows are read.
 */
package com.milalia.mp

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @Before
    fun setUp() = freshApp()

    @Test
    fun tabListsItsCategoryAndLaterProducts() {
        val activity = launchMain()
        // The first row gives name, brand and seller in that order, and the tab shows two products
        // of "Beras & Mihun" under the "All" filter.
        assertEquals(listOf("Beras Wangi 5kg", "Jati", "Kedai Runcit Ali"), rowTexts(visibleRows(activity).first()))
        assertEquals(listOf("Beras Wangi 5kg", "Mihun Beras 400g"), visibleNames(activity))

        // An automatic-id document in the first tab's category; it is expected after the existing
        // rows, so a new product is appended rather than sorted in.
        FirebaseFirestore.getInstance().collection("products").document()
            .set(hashMapOf("name" to "Beras Perang", "category" to "Beras & Mihun", "district" to "Gombak"))
        // The change is posted to the main looper, so the row exists only after idle().
        idle()
        assertEquals(listOf("Beras Wangi 5kg", "Mihun Beras 400g", "Beras Perang"), visibleNames(activity))
    }

    @Test
    fun tabsComeBackWithTheirCategoryWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // The activity is destroyed and rebuilt from saved state; restored tabs must still know
        // their category or the first tab would show other products or none.
        controller.recreate()
        idle()
        assertEquals(listOf("Beras Wangi 5kg", "Mihun Beras 400g"), visibleNames(controller.get()))
    }

    @Test
    fun searchNarrowsByNameInAnyCaseAndCarriesToTheNextTab() {
        val activity = launchMain()
        // Setting the query without submitting must narrow at once. Upper-case "WANGI" matching
        // "Beras Wangi 5kg" shows that case is ignored.
        MainActivity.svProduct!!.setQuery("WANGI", false)
        assertEquals(listOf("Beras Wangi 5kg"), visibleNames(activity))
        // An empty query shows every row of the tab again.
        MainActivity.svProduct!!.setQuery("", false)
        assertEquals(listOf("Beras Wangi 5kg", "Mihun Beras 400g"), visibleNames(activity))

        MainActivity.svProduct!!.setQuery("beras", false)
        // With "beras" still typed, the second tab opens already narrowed, and none of its
        // products contains that text.
        activity.findViewById<ViewPager>(R.id.vp_product).currentItem = 1
        idle()
        assertEquals(emptyList<String>(), visibleNames(activity))
        MainActivity.svProduct!!.setQuery("sawit", false)
        assertEquals(listOf("Minyak Masak Sawit 5kg"), visibleNames(activity))
    }

    @Test
    fun searchTypedBeforeTheFirstTabLoadsIsSafe() {
        // Only create() runs here, so the callback below is in place before any tab view exists.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // The first tab's view comes up after it has taken the search field and before its data arrives.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                MainActivity.svProduct!!.setQuery("wangi", false)
            }
        }, false)
        // The remaining steps that setup() would run after create().
        controller.start().postCreate(null).resume().visible()
        idle()
        // Narrowing still works after a query typed before the data came.
        MainActivity.svProduct!!.setQuery("mihun", false)
        assertEquals(listOf("Mihun Beras 400g"), visibleNames(controller.get()))
    }

    @Test
    fun filterListsDistrictsAndRebuildsTabsForTheChoice() {
        val main = launchMain()
        // checkedPerformClick fails unless the filter icon is shown and enabled.
        shadowOf(MainActivity.ivFilter!!).checkedPerformClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(FilterActivity::class.java.name, request.intent.component!!.className)

        // FilterActivity is built from the exact intent MainActivity started for a result.
        val filter = Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().get()
        idle()
        val spinner = filter.findViewById<Spinner>(R.id.sp_filter_district)
        // "All" comes first, followed by the districts found in the stored products.
        assertEquals(listOf("All", "Petaling", "Gombak"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Position 2 is "Gombak".
        spinner.setSelection(2)
        idle()
        filter.findViewById<Button>(R.id.bt_apply_filter).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertEquals("Gombak", shadowOf(filter).resultIntent.getStringExtra("FILTER_DISTRICT"))

        // Hands FilterActivity's result back to MainActivity. The tabs are rebuilt for Gombak,
        // leaving one product in the first tab.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        idle()
        assertEquals(listOf("Mihun Beras 400g"), visibleNames(main))

        // The tab's view from before the choice no longer takes products, so search still narrows this one.
        FirebaseFirestore.getInstance().collection("products").document()
            .set(hashMapOf("name" to "Beras Perang", "category" to "Beras & Mihun", "district" to "Petaling"))
        idle()
        MainActivity.svProduct!!.setQuery("wangi", false)
        // An empty list shows that the visible tab holds only Gombak products.
        assertEquals(emptyList<String>(), visibleNames(main))

        // A failed districts query still offers "All".
        FirebaseFirestore.getInstance().unreachable = true
        // Built with no intent while reads fail.
        val offline = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        idle()
        // Only "All" is offered, so the district choice stays usable.
        assertEquals(1, offline.findViewById<Spinner>(R.id.sp_filter_district).count)
    }
}
