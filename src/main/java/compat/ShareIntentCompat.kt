package compat

import android.content.ClipData
import android.content.Intent
import android.net.Uri

/**
 * Copies a share intent's streams into its ClipData (as ShareCompat does), so the read grant of
 * the intent reaches every shared URI; or clears it when nothing is shared.
 */
object ShareIntentCompat {

    fun addStreamsToClipData(intent: Intent, streams: ArrayList<Uri>) {
        if (streams.isEmpty()) return
        val mimeTypes = arrayOf(intent.type ?: "*/*")
        val clip = ClipData(null, mimeTypes, ClipData.Item(streams[0]))
        for (i in 1 until streams.size) {
            clip.addItem(ClipData.Item(streams[i]))
        }
        intent.clipData = clip
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    fun clearClipData(intent: Intent) {
        intent.clipData = null
        intent.flags = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv()
    }
}
