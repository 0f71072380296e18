/*
 * Gives the category pager its pages: a fixed list of fourteen titles, each turned into one
 * CategoryFragment whose title is also its Firestore category filter.
 */
package com.milalia.mp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CategoryPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val category = listOf(
        "Beras & Mihun",
        "Minyak Masak",
        "Kicap & Sos",
        "Gula & Garam",
        "Minuman",
        "Tepung",
        "Ubat Gigi",
        "Sardin & Tin",
        "Roti & Biskut",
        "Rempah",
        "Makanan Sejukbeku",
        "Air",
        "Mi Segera",
        "Mentega & Jem"
    )

    /**
     * Stays empty until getAllPages runs, so getCount is zero before then, and each call appends
     * fourteen more fragments.
     */
    private val pages = mutableListOf<CategoryFragment>()

    fun getAllPages() {

        for (cat in category) {
            pages.add(CategoryFragment(cat))
        }
    }

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    /**
     * Reporting every page as gone makes the pager rebuild its fragments on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return category[position]
    }
}
