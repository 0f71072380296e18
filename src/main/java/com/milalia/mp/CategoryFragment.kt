package com.milalia.mp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

/**
 * mCategory is both the tab title and the exact "category" value matched in Firestore. It is kept
 * in the arguments, so a fragment that the system recreates through the no-arg constructor has it.
 */
class CategoryFragment() : Fragment() {

    constructor(_category: String) : this() {
        arguments = Bundle().apply { putString("category", _category) }
    }

    private val mCategory: String get() = requireArguments().getString("category")!!
    lateinit var listProductAdapter: ListProductAdapter
    var adapterListDone = false
    private var productsListener: ListenerRegistration? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_category, container, false)

        loadProduct(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next onCreateView listens again, for its own view.
        productsListener?.remove()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            // "Beras & Mihun" is the first pager page, so its search listener is attached without
            // waiting for adapterListDone. searchProduct still skips the initial filter, and the
            // listener any text typed, until the adapter exists.
            if (mCategory == "Beras & Mihun") {
                searchProduct()
            } else if (adapterListDone) {
                searchProduct()
            }
        }
    }

    private fun loadProduct(view: View) {
        val firestore = FirebaseFirestore.getInstance()
        val productList = ArrayList<Product>()
        val rvProduct = view.findViewById<RecyclerView>(R.id.rv_product)

        rvProduct.layoutManager = LinearLayoutManager(activity)
        // The district filter is applied only when MainActivity.filterDistrict is not "All". It is
        // read once, when the view is created.
        var listProducts = firestore.collection("products").whereEqualTo("category", mCategory)
        if (MainActivity.filterDistrict != "All") {
            listProducts = firestore.collection("products").whereEqualTo("category", mCategory)
                .whereEqualTo("district", MainActivity.filterDistrict)
        }
        // Every snapshot appends only ADDED documents to the same productList, then rebuilds the
        // adapter around that list. Modified and removed documents leave the list unchanged.
        productsListener = listProducts.addSnapshotListener(EventListener<QuerySnapshot> { value, e ->
            value?.let {
                for (dc: DocumentChange in it.documentChanges) {
                    if (dc.type == DocumentChange.Type.ADDED) {
                        val product = dc.document.toObject(Product::class.java)
                        product.id = dc.document.id
                        // The image URL is stored under "image-uri". If the field is missing,
                        // Kotlin's toString on null gives the text "null".
                        product.image = dc.document.data["image-uri"].toString()
                        productList.add(product)
                    }
                }
                listProductAdapter = ListProductAdapter(productList)
                rvProduct.adapter = listProductAdapter
                // This flag records that the lateinit listProductAdapter is assigned.
                // searchProduct and its listener check it before reading the adapter.
                adapterListDone = true

                listProductAdapter.setOnItemClickCallback(object :
                        ListProductAdapter.OnItemClickCallback {
                        override fun onItemClicked(data: Product) {
                            // When an ad is ready, opening the detail screen waits for the ad
                            // listener (close, click or load failure). Otherwise the detail screen
                            // opens at once.
                            if (MainActivity.mInterstitialAd.isLoaded) {
                                MainActivity.mInterstitialAd.show()
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.")
                                gotoDetailIntent(data)
                            }
                            // The listener is replaced on each click, so its callbacks open the
                            // product clicked last.
                            MainActivity.mInterstitialAd.adListener = object : AdListener() {
                                override fun onAdLoaded() {
                                    // Code to be executed when an ad finishes loading.
                                }

                                override fun onAdFailedToLoad(errorCode: Int) {
                                    // Code to be executed when an ad request fails.
                                    gotoDetailIntent(data)
                                }

                                override fun onAdOpened() {
                                    // Code to be executed when the ad is displayed.
                                }

                                override fun onAdClicked() {
                                    // Code to be executed when the user clicks on an ad.
                                    gotoDetailIntent(data)
                                }

                                override fun onAdLeftApplication() {
                                    // Code to be executed when the user has left the app.
                                }

                                override fun onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.

                                    gotoDetailIntent(data)

                                    // A new ad is requested after each close, so the next click
                                    // can show one.
                                    val adRequestFull = AdRequest.Builder().build()
                                    MainActivity.mInterstitialAd.loadAd(adRequestFull)

                                }
                            }
                        }
                    })
            }
        })
    }

    private fun searchProduct() {
        if (adapterListDone) {
            // Runs each time this tab becomes visible, so a query typed on another tab is
            // reapplied here. An empty query leaves the list unfiltered.
            val keyword = MainActivity.svProduct?.query
            if (keyword != "") listProductAdapter.filter(keyword.toString())
        }
        // svProduct is shared across all tabs. The tab that became visible last takes over its
        // listener.
        MainActivity.svProduct?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (adapterListDone) listProductAdapter.filter(query)
                return true
            }

            override fun onQueryTextChange(name: String): Boolean {
                if (adapterListDone) listProductAdapter.filter(name)
                return true
            }
        })
    }

    internal fun gotoDetailIntent(data: Product) {
        // These keys must match the ones read in DetailActivity.getDataExtras, which reads all of
        // them, LATITUDE and LONGITUDE included, with getStringExtra.
        val detailIntent = Intent(activity?.applicationContext, DetailActivity::class.java)
        detailIntent.putExtra("NAME", data.name)
        detailIntent.putExtra("IMAGE", data.image)
        detailIntent.putExtra("BRAND", data.brand)
        detailIntent.putExtra("CATEGORY", data.category)
        detailIntent.putExtra("SELLER", data.seller)
        detailIntent.putExtra("CONTACT", data.contact)
        detailIntent.putExtra("WEB", data.web)
        detailIntent.putExtra("DISTRICT", data.district)
        detailIntent.putExtra("ADDRESS", data.address)
        detailIntent.putExtra("LATITUDE", data.latitude)
        detailIntent.putExtra("LONGITUDE", data.longitude)
        startActivity(detailIntent)
    }
}
