/*
 * Holds one product's fields as strings, each defaulting to empty so the class also has a
 * no-argument constructor.
 */
package com.milalia.mp

data class Product(
    var id: String = "",
    var name: String = "",
    var brand: String = "",
    var category: String = "",
    var seller: String = "",
    var contact: String = "",
    var web: String = "",
    var district: String = "",
    var address: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var image: String = ""
)
