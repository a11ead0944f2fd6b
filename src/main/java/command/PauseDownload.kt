/*
 * Sends the download service a pause message whose id list holds only this download.
 */
package command

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/** Pauses one download. */
class PauseDownload(val downloadId: Int) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        // Uses the same message as the bulk PauseCommand, so the service handles one id and many
        // alike.
        connection.sendDownloadIds(DownloadService.MSG_PAUSE, listOf(downloadId))
    }
}
