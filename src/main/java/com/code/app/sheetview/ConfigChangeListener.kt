/*
 * On a configuration change, asks the sheet to lay out again 30 ms later on the main thread;
 * low-memory calls do nothing.
 */
package com.code.app.sheetview

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper

class ConfigChangeListener(val sheet: SheetView) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        Handler(Looper.getMainLooper()).postDelayed({ sheet.requestLayout() }, 30)
    }

    override fun onLowMemory() { }
}
