/*
 * Orders download updates by createdAt, earliest first, for the CREATED_ASC list sort.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator

class CreatedAscComparator : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate) =
        compareValues(a.createdAt, b.createdAt)
}
