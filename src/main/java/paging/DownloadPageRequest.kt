package paging

import android.os.Bundle
import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.SortOrder

/**
 * Asks for one page (PAGE_SIZE rows) of the download list in the given order, filtered by status
 * (UNKNOWN for all) and file type (-1 for all); the page comes back to the controller's fetch
 * listener.
 */
class DownloadPageRequest(
    val page: Int,
    val sortOrder: SortOrder,
    val filterByStatus: DownloadStatus,
    val filterByFileType: Int
) : DownloadCommand {

    companion object {
        const val PAGE_SIZE = 20
    }

    override fun run(connection: DownloadServiceConnection) {
        val bundle = Bundle()
        bundle.putInt(DownloadService.KEY_PAGE_INDEX, page)
        bundle.putInt(DownloadService.KEY_PAGE_SIZE, PAGE_SIZE)
        bundle.putSerializable(DownloadService.KEY_SORT_ORDER, sortOrder)
        bundle.putSerializable(DownloadService.KEY_FILTER_STATUS, filterByStatus)
        bundle.putInt(DownloadService.KEY_FILTER_TYPE, filterByFileType)
        connection.sendCommand(DownloadService.MSG_QUERY_DOWNLOADS, bundle)
    }
}
