package request

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * Asks the service for information; type 1 is the download summary, which comes back to the
 * client's summary callback.
 */
class RequestCallback(val type: Int) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        if (type == 1) {
            connection.sendCommand(DownloadService.MSG_SUMMARY, null)
        }
    }
}
