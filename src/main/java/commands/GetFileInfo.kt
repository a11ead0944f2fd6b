package commands

import android.os.Bundle
import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * Asks the engine for the size, type and name behind url (a HEAD-style probe); the FileInfo comes
 * back to the controller's status listener.
 */
class GetFileInfo(val url: String, val key: String = url) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        val bundle = Bundle()
        bundle.putString(DownloadService.KEY_URL, url)
        bundle.putString(DownloadService.KEY_FILE_INFO_KEY, key)
        connection.sendCommand(DownloadService.MSG_FILE_INFO, bundle)
    }
}
