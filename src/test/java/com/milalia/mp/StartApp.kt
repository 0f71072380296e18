package com.milalia.mp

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
        val titles = tabTitles(activity)
        println("Tabs: " + titles.joinToString(" | "))
        println("${titles.first()}:")
        for (row in visibleRows(activity)) println("  " + rowTexts(row).joinToString(" | "))
    }
}
