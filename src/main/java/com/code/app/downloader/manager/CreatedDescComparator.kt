/*
 * Orders download updates by createdAt, latest first, by swapping the arguments to compareValues.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator

class CreatedDescComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(b.createdAt, a.createdAt)
}
