/*
 * Binds a list of products to RecyclerView rows and narrows that list by a name search. The list
 * constructor keeps two lists: the caller's list, which is the one shown and is changed in place,
 * and a copy made at construction that holds every product. filter rebuilds the shown list from
 * that copy and redraws all rows. A tap passes the tapped row's product to a callback, which must
 * be set through setOnItemClickCallback before any row is tapped.
 */
package com.milalia.mp

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Locale

class ListProductAdapter() : RecyclerView.Adapter<ListProductAdapter.ListViewHolder>() {
    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var listProduct: ArrayList<Product>
    private lateinit var listProductFull: ArrayList<Product>

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    /**
     * Only this constructor sets both lists; with the empty constructor they stay unset and
     * getItemCount would throw.
     */
    constructor(listProduct: ArrayList<Product>) : this() {
        this.listProduct = listProduct
        // The copy fixes the full set at construction time; because listProduct is the caller's
        // own list object, filter's clear and refill change the caller's list too.
        this.listProductFull = ArrayList(listProduct)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: Product)
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvProductName: TextView = itemView.findViewById(R.id.tv_product_name)
        var tvProductBrand: TextView = itemView.findViewById(R.id.tv_product_brand)
        var tvProductSeller: TextView = itemView.findViewById(R.id.tv_product_seller)
        var ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListProductAdapter.ListViewHolder {
        return ListViewHolder(
            LayoutInflater
                .from(viewGroup.context)
                .inflate(
                    R.layout.item_row_product,
                    viewGroup,
                    false
                )
        )
    }

    override fun onBindViewHolder(holder: ListProductAdapter.ListViewHolder, position: Int) {
        val product = listProduct[position]

        holder.tvProductName.text = product.name
        holder.tvProductBrand.text = product.brand
        holder.tvProductSeller.text = product.seller

        Glide.with(holder.itemView.context)
            .load(product.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivProductImage)

        // Setup OnClickListener
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time instead of capturing position, so the product
            // still matches the row after the list has changed.
            onItemClickCallback.onItemClicked(listProduct[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listProduct.size
    }

    fun filter(_name: String) {
        // Both the query and each name are lowercased with the default locale, so the match
        // ignores case: "Tea" becomes "tea" and matches "Green TEA".
        val filteredName = _name.lowercase(Locale.getDefault())

        listProduct.clear()

        // An empty query puts back every product from the copy, in its original order.
        if (filteredName.isEmpty()) {
            listProduct.addAll(listProductFull)
        } else {
            for (data in listProductFull) {
                val currentProductName = data.name.lowercase(Locale.getDefault())

                if (currentProductName.contains(filteredName)) {
                    listProduct.add(data)
                }
            }
        }

        Log.d("TAG", listProduct.toString())

        // Update recyclerview
        notifyDataSetChanged()
    }
}
