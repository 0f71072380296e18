/*
 * Stand-in for the StartApp ad SDK, which is not served here: it shows no ad and only logs the
 * calls that the app makes.
 */
package com.startapp.android.publish.adsCommon

import android.content.Context
import android.util.Log

class StartAppAd {
    companion object {
        @JvmStatic
        fun onBackPressed(context: Context) {
            Log.d("StartAppAd", "onBackPressed from ${context.javaClass.simpleName}: no ad shown")
        }
    }
}
