/*
 * Describes one media entry by URL, with a title, a MIME type and a numeric kind. The factory
 * fills these from the file path's extension. When no MIME type is known for that extension, the
 * defaults are kept: image kind, empty title and empty MIME type.
 */
package app.player

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.app.utils.FileUtils
import java.io.File

class MediaItem(
    val url: String
) {
    var title = ""
    var type = TYPE_IMAGE
    var mimeType = ""

    object MediaItemFactory {
        fun fromUri(uri: Uri?, filePath: String): MediaItem {
            // A given URI takes precedence over filePath for the URL.
            val mediaItem = MediaItem(uri?.toString() ?: filePath)
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileUtils.getUrlExtension(filePath, false)
            )?.let { mimeType ->
                mediaItem.type = when {
                    // Case-insensitive prefix checks: video/mp4 gives TYPE_VIDEO and image/png
                    // gives TYPE_IMAGE, while something like audio/mpeg falls through to
                    // TYPE_STORY.
                    mimeType.startsWith("video", true) -> TYPE_VIDEO
                    mimeType.startsWith("image", true) -> TYPE_IMAGE
                    else -> TYPE_STORY
                }
                mediaItem.mimeType = mimeType
                var name = File(filePath).name
                val extension = FileUtils.getUrlExtension(filePath, true)
                if (!TextUtils.isEmpty(extension)) {
                    // Only the trailing extension text is stripped from the name.
                    name = name.removeSuffix(extension!!)
                }
                mediaItem.title = name ?: ""
            }
            return mediaItem
        }
    }

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_STORY = 3
    }
}
