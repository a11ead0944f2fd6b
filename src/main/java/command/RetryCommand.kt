package command

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/** Retries the downloads with the given ids (the list's bulk action). */
class RetryCommand(val downloadIds: List<Int>) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(DownloadService.MSG_RETRY, downloadIds)
    }
}
