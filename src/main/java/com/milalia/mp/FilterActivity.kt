package com.milalia.mp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Lets the user pick a district and returns it to the caller. "All" is the spinner's first entry
 * and stands for no district filter.
 */
class FilterActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    private lateinit var db: FirebaseFirestore
    /**
     * Starts as "All" so that applying before any selection still returns a value.
     */
    private var districtSelected: String = "All"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        // Set title
        this.supportActionBar?.title = "Filter"

        // Init
        initAll()

        // Get district data
        getDistrictData()

        // Listen apply filter button
        listenApplyFilterButton()
    }

    // Listen apply filter button
    private fun listenApplyFilterButton() {
        // The chosen district goes back to MainActivity with RESULT_OK in the "FILTER_DISTRICT"
        // extra.
        val btApplyFilter = this.findViewById<Button>(R.id.bt_apply_filter)

        // Setup OnClickListener
        btApplyFilter.setOnClickListener {
            // Create new intent
            val intent = Intent(this@FilterActivity, MainActivity::class.java)

            // Set data to intent
            intent.putExtra("FILTER_DISTRICT", districtSelected)

            // Set result
            setResult(Activity.RESULT_OK, intent)

            // Finish this activity
            finish()
        }
    }

    // Init other requirements
    private fun initAll() {
        // Get a firestore instance
        db = FirebaseFirestore.getInstance()
    }

    // Get district dropdown data
    private fun getDistrictData() {
        // Each document in "districts" adds its "district" field as one spinner entry, listed
        // after "All" in the order the query returns them.
        val districtRef = db.collection("districts")

        // Get spinner instance
        val spinner = this.findViewById<Spinner>(R.id.sp_filter_district)

        // Create list data for spinner
        val districts = ArrayList<String>()

        // Create adapter
        val adapter = ArrayAdapter(
            this.applicationContext,
            android.R.layout.simple_spinner_item,
            districts
        )

        // Set dropdown layout
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item
        )

        // Attach adapter to spinner
        spinner.adapter = adapter

        // Get district data
        districtRef.get()
            .addOnCompleteListener { result ->
                // Default "All" value
                districts.add("All")

                // Looping through data; a failed query leaves "All" alone
                if (result.isSuccessful) for (doc in result.result!!) {
                    // toString() on a missing field adds the text "null" as an entry instead of
                    // skipping the document.
                    districts.add(doc.data["district"].toString())
                }

                // Notify data changes
                adapter.notifyDataSetChanged()
            }

        // Setup item selected listener
        spinner.onItemSelectedListener = this
    }

    // Listen to onItemSelected event
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The activity listens only to the district spinner. Matching the id keeps other views
        // from changing the selection.
        when (parent?.id) {
            R.id.sp_filter_district -> {
                districtSelected = parent!!.getItemAtPosition(position).toString()
            }
        }
    }

    // Listen to onNothingSelected event
    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }
}
