package commands

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/** Removes the downloads with the given ids together with their files. */
class DeleteDownloads(val downloadIds: List<Int>) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(DownloadService.MSG_DELETE, downloadIds)
    }
}
