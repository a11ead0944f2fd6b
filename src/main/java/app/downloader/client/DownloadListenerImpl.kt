package app.downloader.client

import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * Sent after the download config file was written (DownloadConfigSync): the service reloads the
 * config and applies it to the running downloads.
 */
class DownloadListenerImpl : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendCommand(DownloadService.MSG_RELOAD_CONFIG, null)
    }
}
