/*
 * Supplies in-app and subscription ids, each passed through toString, and is told onConnected.
 */
package com.pelteto.lib

interface PurchaseObserver {
    fun onConnected()
    fun getProducts() : ArrayList<*>?
    fun getPurchases() : ArrayList<*>?

}
