package commands

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/** Removes the entries of the downloads with the given ids; their files stay. */
class RemoveDownloads(val downloadIds: List<Int>) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(DownloadService.MSG_REMOVE, downloadIds)
    }
}
