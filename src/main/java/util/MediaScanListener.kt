package util

import android.media.MediaScannerConnection
import android.net.Uri
import timber.log.Timber

/** Callback of MediaScannerConnection.scanFile for downloaded files: only logs the result. */
class MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Timber.d("Media scanned %s, %s", path, uri)
    }
}
