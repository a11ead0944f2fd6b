/*
 * Handles two clicks on the download list, chosen by perform. With 0 it closes the image viewer if
 * one is open; any other value starts picking a save folder through the storage access helper.
 */
package com.code.app.view.download

import android.os.Environment
import android.view.View
import saf.SafHelperHost
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafStorage

class FragmentClickListener(private val fragment: DownloadListFragment, val perform: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (perform) {
            0 -> {
                val u = fragment.imageViewer
                u?.let { it.close() }
            }

            else -> {
                val activity = fragment.activity
                val nnFragment = fragment

                activity?.let {
                    // The storage is registered on the activity and initialised with the external
                    // storage root before folder access is requested. The casts throw if the
                    // activity is not a SafHelperHost or the storage is not a SafStorage.
                    // SaveFolderLambda receives the result.
                    val saf = SafManager.getStorage(it)
                    (it as SafHelperHost).setSafHelper(saf)
                    (saf as SafStorage).initWith(
                        it,
                        Environment.getExternalStorageDirectory().absolutePath
                    )
                    saf.requestFolderAccess(
                        it,
                        showRationale = !"instagram".endsWith("_kc"),
                        onResult = SaveFolderLambda(nnFragment, it)
                    )
                }
            }

        }
    }
}
