/*
 * Holds the list of storage providers and a single lazily created SafStorage shared by all
 * callers, plus a check for television UI mode.
 */
package com.code.app.safhelper

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment

object SafManager {
    val providers: ArrayList<StorageSource> = ArrayList()

    @JvmStatic
    fun isTelevision(context: Context): Boolean {
        val uiModeManager =
            context.applicationContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    private var delegate: SafStorage? = null

    /**
     * Synchronized so only one SafStorage is built; it uses the application context and the
     * external storage root, and later calls ignore their context.
     */
    @Synchronized
    fun getStorage(context: Context): Storage {
        if (delegate == null) {
            delegate = SafStorage(context.applicationContext)
                .apply {
                    initWith(
                        context,
                        Environment.getExternalStorageDirectory().absolutePath
                    )
                }
        }
        return delegate!!
    }
}
