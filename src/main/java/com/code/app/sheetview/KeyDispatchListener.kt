package com.code.app.sheetview

import android.content.DialogInterface
import android.view.KeyEvent
import com.google.android.material.bottomsheet.BottomSheetDialog

class KeyDispatchListener(
    val owner: Any?,
    val kind: Int
) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        when (this.kind) {
            0 -> {
                val sheetDialog = owner as BottomSheetDialog
                // Acts only on the key release, so one back press dismisses once.
                return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    sheetDialog.dismiss()
                    true
                } else {
                    false
                }
            }
            else -> {
                // Kind 1 was the image viewer dialog's own back handling (a lambda of the
                // library, merged here by R8; the library keeps it): nothing in the app builds
                // this listener with kind 1, so the key is left to the default handling.
                /*
                val imageDialog = owner as d_2
                // Other keys and canceled back presses fall through to default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP || event.isCanceled) return false
                val viewer = imageDialog.c
                if (viewer.e()) {
                    // Zoomed in: reset the current image to its minimum scale instead of closing.
                    val adapter = viewer.p
                    if (adapter != null) {
                        val position = viewer.currentPosition
                        // Picks the entry whose b equals the current page; if none is bound,
                        // nothing is reset.
                        val img = adapter.n.firstOrNull { it.b == position }?.e
                        if (img != null) {
                            val scale = img.minimumScale
                            val attacher = img.c
                            val imageView = attacher.j
                            // Pivot is half of right and bottom, e.g. 1080 and 1920 give (540,
                            // 960).
                            attacher.g(scale, (imageView.right / 2).toFloat(), (imageView.bottom / 2).toFloat(), true)
                        }
                    }
                } else {
                    viewer.d()
                }
                // The back release is consumed on both branches, so the dialog never handles it
                // itself.
                return true
                */
                return false
            }
        }
    }
}
