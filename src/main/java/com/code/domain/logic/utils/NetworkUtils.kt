/*
 * Answers whether the device has network access, overall or over one transport, using the system
 * ConnectivityManager. Each check first reads the active network's capabilities on API 23 and
 * later, and needs internet capability plus, for the typed checks, the matching transport. If that
 * doesn't confirm a connection, or on older releases, it falls back to the deprecated
 * activeNetworkInfo, where a network that is still connecting also counts.
 */
package com.code.domain.logic.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    fun isOnline(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork needs API 23, so older releases go straight to the NetworkInfo path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The capabilities are null when there is no active network, and the null check then
            // sends control to the fallback.
            val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true
            }
        }
        val networkInfo = connMgr.activeNetworkInfo
        // isConnectedOrConnecting is also true while a link is still being set up, so a network
        // that isn't usable yet can make this return true.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            return true
        }
        return isWifiConnected(context) || isMobileConnected(context) || isEthernetConnected(context)
    }

    /**
     * Same two-step test as isOnline, but the transport or legacy type must be Ethernet; for
     * example, a Wi‑Fi network with internet gives false.
     */
    fun isEthernetConnected(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true
            }
        }
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_ETHERNET
    }

    private fun isMobileConnected(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true
            }
        }
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isWifiConnected(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI)) {
                return true
            }
        }
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }
}
