package app.downloader.client

import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * One request of a DownloadController to the download service. DownloadClient runs it on the
 * bound connection, or queues it until the service is bound.
 */
interface DownloadCommand {
    fun run(connection: DownloadServiceConnection)
}
