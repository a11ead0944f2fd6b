package commands

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/** Cancels a download for good: its entry and its file are deleted (before it is added anew). */
class CancelDownload(val downloadId: Int) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(DownloadService.MSG_DELETE, listOf(downloadId))
    }
}
