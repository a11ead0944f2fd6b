/*
 * Orders download updates by totalSize, largest first, by swapping the arguments to compareValues.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator

class SizeDescComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(b.totalSize, a.totalSize)
}
