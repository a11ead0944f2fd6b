/*
 * Stores each full list of download items as the latest snapshot and hands it on, with the changed
 * item and reason, by posting an f0_2 to e0_2.c. Posting is skipped when the reason is
 * DOWNLOAD_BLOCK_UPDATED.
 */
package app.download2

import app.download.DownloadItem
import app.download.DownloadObserver
import app.download.DownloadStatus
import app.reason.UpdateReason
import com.applovin.exoplayer2.h.f0_2
import com.tonyodev.fetch2.fetch.e0_2
import java.util.LinkedHashSet

class DownloadStatusCollector internal constructor(
    namespace: String
) : DownloadObserver {

    val subscribers = LinkedHashSet<Any>()

    @Volatile
    lateinit var downloads: List<DownloadItem>

    fun dispatchUpdate(
        downloads: List<DownloadItem>,
        updatedItem: DownloadItem?,
        reason: UpdateReason?
    ) {
        this.downloads = downloads
        val queued = downloads.filter { it.status == DownloadStatus.QUEUED }
        val added = downloads.filter { it.status == DownloadStatus.ADDED }
        val paused = downloads.filter { it.status == DownloadStatus.PAUSED }
        val downloading = downloads.filter { it.status == DownloadStatus.DOWNLOADING }
        val completed = downloads.filter { it.status == DownloadStatus.COMPLETED }
        val cancelled = downloads.filter { it.status == DownloadStatus.CANCELLED }
        val failed = downloads.filter { it.status == DownloadStatus.FAILED }
        val deleted = downloads.filter { it.status == DownloadStatus.DELETED }
        val removed = downloads.filter { it.status == DownloadStatus.REMOVED }

        // Only DOWNLOAD_BLOCK_UPDATED is dropped; every other reason, a null reason included,
        // posts one f0_2 carrying this collector, the full list, the reason, the updated item and
        // the constant 2.
        if (reason != UpdateReason.DOWNLOAD_BLOCK_UPDATED) e0_2.c.post(
            f0_2(
                this,
                downloads,
                reason,
                updatedItem,
                2
            )
        )
    }
}
