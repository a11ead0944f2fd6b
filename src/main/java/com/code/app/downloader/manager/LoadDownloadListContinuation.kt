/*
 * Produces one page of the download list from the shared queue. Grouping comes after sorting, so
 * the status group outranks the sort order, which only orders items within each group. The summary
 * is taken from every filtered item before paging. The callback, when given, is invoked on every
 * call, with an empty list when the page falls out of range.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.Download
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedList

/**
 * Rebuilds the download queue on the IO dispatcher, then filters, sorts, groups by status
 * and pages the downloads before handing them to [callback].
 */
suspend fun TotalDownloadManager.loadDownloadList(
    showSummaryInNotification: Boolean,
    sortOrder: SortOrder,
    page: Int,
    pageSize: Int,
    callback: Function2<List<DownloadUpdate>, DownloadSummary, Unit>?,
    downloadItems: List<Download>,
    hlsDownloads: List<DownloadUpdate>,
    statusFilter: DownloadStatus,
    typeFilter: Int
) {
    // The queue must be rebuilt before the filter reads it; once withContext returns, the
    // remaining steps run back on the caller's dispatcher.
    withContext(Dispatchers.IO) {
        populateDownloads(downloadItems, hlsDownloads)
    }

    if (showSummaryInNotification) {
        TotalDownloadManager.updateNotification(this)
    }

    // Filter by status + type
    val filtered = downloadQueue.filter { item ->
        val statusOk = statusFilter == DownloadStatus.UNKNOWN ||
            item.status == statusFilter ||
            (statusFilter == DownloadStatus.DOWNLOADING && item.status == DownloadStatus.STARTED) ||
            (statusFilter == DownloadStatus.QUEUED && (item.status == DownloadStatus.CANCELLED ||
                item.status == DownloadStatus.ADDED))
        // Type codes: -1 matches all, 0 GIF, 1 static image, 2 video, 3 audio, 4 video image; any
        // other code matches nothing.
        val typeOk = typeFilter == -1 ||
            (typeFilter == 0 && item.isGif) ||
            (typeFilter == 2 && item.isVideo) ||
            (typeFilter == 3 && item.isAudio) ||
            (typeFilter == 1 && item.isStaticImage) ||
            (typeFilter == 4 && item.isVideoImage)
        // An item is kept only when both tests pass; for example, a STARTED item passes the
        // DOWNLOADING filter and a CANCELLED one passes the QUEUED filter.
        statusOk && typeOk
    }.toMutableList()

    // Sort
    when (sortOrder) {
        // Lists of zero or one item are not sorted, and any other sort order keeps the queue
        // order.
        SortOrder.TITLE_ASC   -> if (filtered.size > 1) filtered.sortWith(TitleAscComparator())
        SortOrder.TITLE_DESC  -> if (filtered.size > 1) filtered.sortWith(TitleDescComparator())
        SortOrder.CREATED_ASC -> if (filtered.size > 1) filtered.sortWith(CreatedAscComparator())
        SortOrder.CREATED_DESC -> if (filtered.size > 1) filtered.sortWith(CreatedDescComparator())
        SortOrder.SIZE_ASC    -> if (filtered.size > 1) filtered.sortWith(SizeAscComparator())
        SortOrder.SIZE_DESC   -> if (filtered.size > 1) filtered.sortWith(SizeDescComparator())
        else -> { /* no-op */ }
    }

    // Paginate
    val from = page * pageSize
    // Example: page 2 with pageSize 20 gives from 40 and toRaw 60, which is clamped to 45 when 45
    // items match, giving items 40 to 44.
    var toRaw = pageSize + from
    if (toRaw >= filtered.size) toRaw = filtered.size

    // summarize receives the whole filtered list, not just the page.
    val summary = summarize(filtered)

    // Partition: downloading first, then active, then rest
    val downloadingList = LinkedList<DownloadUpdate>()
    val activeList      = LinkedList<DownloadUpdate>()
    val otherList       = LinkedList<DownloadUpdate>()
    // Statuses not listed, such as COMPLETED, fall into the last group, and each group keeps its
    // items in sorted order.
    for (item in filtered) {
        when (item.status) {
            DownloadStatus.DOWNLOADING -> downloadingList.add(item)
            DownloadStatus.CONNECTING,
            DownloadStatus.STARTED,
            DownloadStatus.QUEUED,
            DownloadStatus.ADDED,
            DownloadStatus.ERROR,
            DownloadStatus.CANCELLED,
            DownloadStatus.PAUSED    -> activeList.add(item)
            else                     -> otherList.add(item)
        }
    }
    // The list is refilled in place with the same items, so its size is unchanged and the from and
    // toRaw bounds stay valid.
    filtered.clear()
    filtered.addAll(downloadingList)
    filtered.addAll(activeList)
    filtered.addAll(otherList)

    // A negative page, a page past the end, or a pageSize of zero or less fails this check and
    // yields an empty list; otherwise the callback gets a subList view of filtered.
    if (from >= 0 && from < filtered.size && from < toRaw) {
        callback?.invoke(filtered.subList(from, toRaw), summary)
    } else {
        callback?.invoke(emptyList<DownloadUpdate>(), summary)
    }
}
