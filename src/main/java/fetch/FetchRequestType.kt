package fetch

import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * Clears the whole download list: type 0 removes every entry and keeps the files ("Remove all"),
 * type 1 deletes the files too ("Delete all").
 */
class FetchRequestType(val type: Int) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        connection.sendCommand(
            if (type == 1) DownloadService.MSG_DELETE_ALL else DownloadService.MSG_REMOVE_ALL,
            null
        )
    }
}
