/*
 * Sets up the main screen: a tabbed pager of category pages, a district filter, a version check
 * against Firestore, and banner and interstitial ads. onCreate initializes Firebase before
 * fetching Firestore, publishes the search and filter views through companion fields, then builds
 * the pager and wires the filter button. The filter button opens FilterActivity with request code
 * 1, and its result replaces the shared filterDistrict and makes the pager refresh. The menu's
 * scanner item opens QRScanActivity.
 */
package com.milalia.mp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.startapp.android.publish.adsCommon.StartAppAd

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before checkAndUpdateAppVersion runs, which reads it, so that call must
     * stay after the assignment.
     */
    private lateinit var db: FirebaseFirestore
    private lateinit var vpProduct: ViewPager
    private lateinit var categoryPagerAdapter: CategoryPagerAdapter
    private lateinit var progressBar: LinearLayout

    companion object {
        /**
         * These are set in onCreate from the current layout and shared statically, and cleared in
         * onDestroy.
         */
        var svProduct: SearchView? = null
        var ivFilter: ImageView? = null
        /**
         * Static default "All", overwritten only by an OK result with data from FilterActivity, so
         * other code can read it without a reference to this activity.
         */
        var filterDistrict: String = "All"
        /**
         * Reading this before any MainActivity.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mInterstitialAd: InterstitialAd
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 matches listenFilterButton; other codes, cancelled results or null data leave the
        // filter unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                filterDistrict = data.getStringExtra("FILTER_DISTRICT")
                // Makes the pager re-query its adapter so pages can follow the new district.
                vpProduct.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun listenFilterButton() {
        // With the safe call, no listener is attached if the layout has no iv_filter view.
        ivFilter?.setOnClickListener {
            startActivityForResult(Intent(this, FilterActivity::class.java), 1)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.mi_qr_scanner -> {
                openQRScanner()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached, before onCreate.
        MultiDex.install(this)
    }

    override fun onBackPressed() {
        // The ad library is told first; the default handling then finishes the screen.
        StartAppAd.onBackPressed(this)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Firebase is initialized before getInstance so the Firestore instance has an app to bind
        // to.
        FirebaseApp.initializeApp(this)
        db = FirebaseFirestore.getInstance()

        svProduct = findViewById(R.id.sv_product)
        ivFilter = findViewById(R.id.iv_filter)

        // App Interstitial Ads
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Check for App Update
        checkAndUpdateAppVersion()

        // Create Fragment
        createFragment()

        // Filter Button Listener
        listenFilterButton()

        // App Banner Ads
        MobileAds.initialize(this@MainActivity) {}
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun createFragment() {
        vpProduct = findViewById(R.id.vp_product)
        categoryPagerAdapter = CategoryPagerAdapter(supportFragmentManager)
        categoryPagerAdapter.getAllPages() //Add all the Fragments
        // The adapter is set before setupWithViewPager, which builds tabs from the pager's current
        // adapter.
        vpProduct.adapter = categoryPagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tl_category)
        tabLayout.setupWithViewPager(vpProduct)
    }

    private fun checkAndUpdateAppVersion() {
        // The installed package's integer versionCode.
        val appVersion = applicationContext.packageManager.getPackageInfo(packageName, 0).versionCode

        val dbVersion = db.collection("version")
        // Asynchronous; the listener runs later and failures are ignored. Example: app 5, stored 7
        // shows the toast; app 9, stored 7 writes 9; equal values do nothing, so the stored value
        // tracks the highest version that has run.
        dbVersion.document("uptodate").get().addOnSuccessListener { value ->
            if (value.exists()) {

                if (appVersion < value.data?.get("value").toString().toInt()) {
                    Toast.makeText(
                        applicationContext,
                        "Please Update to Latest Version",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (appVersion > value.data?.get("value").toString().toInt()) {
                    dbVersion.document("uptodate").set(hashMapOf("value" to appVersion))
                }
            } else {
                // A missing document is created holding this app's version.
                dbVersion.document("uptodate").set(hashMapOf("value" to appVersion))
                    .addOnSuccessListener {
                        Log.d("TAG", "DB Initialized")
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared views are let go with their screen, unless a newer MainActivity holds them.
        if (svProduct?.context === this) {
            svProduct = null
            ivFilter = null
        }
    }

    private fun openQRScanner() {
        startActivity(Intent(this, QRScanActivity::class.java))
    }

}
