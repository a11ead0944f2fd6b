/*
 * Orders download updates by title from A to Z, ignoring case by lowercasing with Locale.US;
 * compareValues puts a null title first.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator
import java.util.Locale

class TitleAscComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(a.downloadTitle?.lowercase(Locale.US), b.downloadTitle?.lowercase(Locale.US))
}
