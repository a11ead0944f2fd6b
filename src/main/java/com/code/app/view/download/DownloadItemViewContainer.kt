/*
 * Wraps a single DownloadItemView and exposes it once inflation finishes.
 */
package com.code.app.view.download

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import instadownload.advanceddownloader.com.R

class DownloadItemViewContainer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var downloadItemView: DownloadItemView

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Bound only after inflation, so the field cannot be read earlier.
        downloadItemView = findViewById(R.id.downloadItemView)
    }
}
