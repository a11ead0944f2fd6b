/*
 * Wraps a download update so that list items compare by download URL alone: two items with the
 * same URL are equal and hash alike.
 */
package com.code.app.view.download

import com.code.app.downloader.model.DownloadUpdate

class DownloadItem(var update: DownloadUpdate) {

    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other is DownloadItem) {
            other.update.downloadUrl == update.downloadUrl
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return update.downloadUrl.hashCode()
    }
}
