/*
 * Store product details: price is converted from micros, and priceText is the store's formatted
 * price.
 */
package com.pelteto.lib

data class Product(
    val id: String,
    val title: String,
    val description: String,
    val price: Float,
    val currency: String,
    val priceText: String
)
