/*
 * Orders download updates by totalSize, smallest first, for the SIZE_ASC list sort.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator

class SizeAscComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(a.totalSize, b.totalSize)
}
