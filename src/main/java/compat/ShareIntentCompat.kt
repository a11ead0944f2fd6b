package compat

import android.content.ClipData
import android.content.Intent
import android.net.Uri

/**
 * The clip-data step of a share intent that AndroidX's ShareCompat does internally (and keeps
 * private): the shared streams also go into the intent's clip data, with read access granted, so
 * the receiving app can open them.
 */
object ShareIntentCompat {

    @JvmStatic
    fun addStreamsToClipData(intent: Intent, streams: ArrayList<Uri>) {
        if (streams.isEmpty()) {
            clearClipData(intent)
            return
        }
        val clip = ClipData(null, arrayOf(intent.type ?: "*/*"), ClipData.Item(streams[0]))
        for (index in 1 until streams.size) {
            clip.addItem(ClipData.Item(streams[index]))
        }
        intent.clipData = clip
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @JvmStatic
    fun clearClipData(intent: Intent) {
        intent.clipData = null
        intent.flags = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv()
    }
}
