/*
 * A single-method listener told when a service binding is gained or lost, along with the component
 * name.
 */
package com.code.app.downloader.manager

import android.content.ComponentName

fun interface ConnectionStateListener {
    fun onConnectionChanged(bound: Boolean, componentName: ComponentName?)
}
