/*
 * Receives the restore-purchases count from BillingManager and shows a short toast: one message
 * when more than zero products were restored, another for zero. If the fragment is detached, its
 * context is null and no toast is shown.
 */
package com.code.app.view.more

import android.widget.Toast
import com.pelteto.lib.BillingManager
import instadownload.advanceddownloader.com.R
import ui.ActivityUtils

class IapRestoreListener(val fragment: MoreTabFragment) : BillingManager.ResultCallback {

    override fun onResult(count: Int) {
        if (count > 0) {
            val context = fragment.context
            if (context != null) {
                ActivityUtils.showToast(context, R.string.message_restored_products, Toast.LENGTH_SHORT)
            }
        } else {
            val context = fragment.context
            if (context != null) {
                ActivityUtils.showToast(context, R.string.message_no_restored_products, Toast.LENGTH_SHORT)
            }
        }
    }

}
