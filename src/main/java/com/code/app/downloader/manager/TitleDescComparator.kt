/*
 * Orders download updates by lowercased title from Z to A; swapping the arguments puts a null
 * title last.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator
import java.util.Locale

class TitleDescComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(b.downloadTitle?.lowercase(Locale.US), a.downloadTitle?.lowercase(Locale.US))
}
