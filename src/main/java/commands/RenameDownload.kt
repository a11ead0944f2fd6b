package commands

import android.os.Bundle
import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection

/**
 * Renames the completed file of a download to filePath (same folder, new name); the renamed entry
 * comes back to the controller's update callback.
 */
class RenameDownload(val downloadId: Int, val filePath: String) : DownloadCommand {
    override fun run(connection: DownloadServiceConnection) {
        val bundle = Bundle()
        bundle.putString(DownloadService.KEY_FILE_PATH, filePath)
        connection.sendMessage(DownloadService.MSG_RENAME, downloadId, bundle)
    }
}
