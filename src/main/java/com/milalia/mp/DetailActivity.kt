/*
 * Shows one product's details, all received as string extras on the starting intent, and lets the
 * user dial the seller, open the web value or open a map. onCreate must call getDataExtras first,
 * since setDataExtras and the three button setups read the lateinit fields it assigns. The image
 * is loaded with Glide and the text fields are filled once. The map button is hidden or wired at
 * creation time, based on the coordinate strings. A banner ad is then requested for the layout's
 * AdView.
 */
package com.milalia.mp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.util.Locale

class DetailActivity : AppCompatActivity() {

    private lateinit var productName: String
    private lateinit var productImage: String
    private lateinit var productBrand: String
    private lateinit var productCategory: String
    private lateinit var productSeller: String
    private lateinit var productContact: String
    private lateinit var productWeb: String
    private lateinit var productDistrict: String
    private lateinit var productAddress: String
    private lateinit var productLatitude: String
    private lateinit var productLongitude: String

    private val RC_PHONE: Int = 177

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        supportActionBar?.hide()

        //getting data from the intent
        getDataExtras()

        //setting the data to the views
        setDataExtras()

        // Each listener reads the product fields when tapped, but listenIbtMaps also checks the
        // coordinates now to decide whether its button is shown.
        listenIbtPhone()

        listenIbtWeb()

        listenIbtMaps()

        // The empty callback means the banner request below is sent without waiting for
        // initialization to report completion.
        MobileAds.initialize(this) {}
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun listenIbtPhone() {
        val ibtPhone = findViewById<ImageButton>(R.id.ibt_phone)
        ibtPhone.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is involved.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$productContact"))
            startActivity(intent)
        }
    }

    private fun listenIbtWeb() {
        val ibtWeb = findViewById<ImageButton>(R.id.ibt_web)
        ibtWeb.setOnClickListener {
            // The web value is passed unchanged, so the scheme it carries decides which app
            // handles it.
            val uri = Uri.parse(productWeb)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    private fun listenIbtMaps() {
        val ibtGmaps = findViewById<ImageButton>(R.id.ibt_gmaps)
        // This is a string comparison, so only the exact text "0.0" hides the button; "0" or
        // "0.00" would leave it visible.
        if (productLatitude == "0.0" || productLongitude == "0.0") {
            ibtGmaps.visibility = View.GONE
        } else {
            ibtGmaps.setOnClickListener {
                // Locale.ENGLISH keeps a dot as the decimal separator. For example, "1.5" and
                // "103.25" become "geo:1.500000,103.250000", since %f prints six decimals. The
                // strings are parsed only when the button is tapped.
                val gmmIntentUri =
                    Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f", productLatitude.toFloat(), productLongitude.toFloat()))
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(mapIntent)
            }
        }
    }

    /**
     * District, contact, web and the coordinates get no text view here; they are used only by the
     * buttons.
     */
    private fun setDataExtras() {
        //setting picture
        Glide.with(applicationContext)
            .load(productImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById(R.id.iv_product_image))
        //setting text
        findViewById<TextView>(R.id.tv_product_name).text = productName
        findViewById<TextView>(R.id.tv_product_brand).text = productBrand
        findViewById<TextView>(R.id.tv_product_category).text = productCategory
        findViewById<TextView>(R.id.tv_product_seller).text = productSeller
        findViewById<TextView>(R.id.tv_product_address).apply {
            text = productAddress
            movementMethod = ScrollingMovementMethod()
        }
    }

    /**
     * The keys must match the ones the sender put on the intent, and every value is read as a
     * string.
     */
    private fun getDataExtras() {
        productName = intent.getStringExtra("NAME")
        productImage = intent.getStringExtra("IMAGE")
        productBrand = intent.getStringExtra("BRAND")
        productCategory = intent.getStringExtra("CATEGORY")
        productSeller = intent.getStringExtra("SELLER")
        productContact = intent.getStringExtra("CONTACT")
        productWeb = intent.getStringExtra("WEB")
        productDistrict = intent.getStringExtra("DISTRICT")
        productAddress = intent.getStringExtra("ADDRESS")
        productLatitude = intent.getStringExtra("LATITUDE")
        productLongitude = intent.getStringExtra("LONGITUDE")
    }
}
