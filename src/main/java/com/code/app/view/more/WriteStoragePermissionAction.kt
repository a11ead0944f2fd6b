/*
 * A view-click action that requests the write-storage permission through RxPermissions on the
 * fragment and hands the result to UpdatePermissionCallback. The subscription goes into the
 * fragment's disposable field, replacing any earlier value.
 */
package com.code.app.view.more

import android.Manifest
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.code.domain.app.model.AppConfig
import com.tbruyelle.rxpermissions3.RxPermissions

class WriteStoragePermissionAction(
    private val activity: FragmentActivity?,
    private val fragment: MoreTabFragment,
    private val config: AppConfig
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.disposable = RxPermissions(fragment).request(*arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .subscribe(UpdatePermissionCallback(activity, config))
    }
}
