/*
 * Sends the download service an add-downloads message whose Bundle holds the whole list under the
 * data-list key; the one-item constructor wraps its download in a list.
 */
package commands

import android.os.Bundle
import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.DownloadServiceConnection
import com.code.app.downloader.model.DownloadData

/** Adds downloads: the service resolves their names and paths and queues them. */
class AddDownload(val downloads: ArrayList<DownloadData>) : DownloadCommand {

    constructor(download: DownloadData) : this(arrayListOf(download))

    override fun run(connection: DownloadServiceConnection) {
        val bundle = Bundle()
        // DownloadData must be Parcelable for this Bundle entry.
        bundle.putParcelableArrayList(DownloadService.KEY_DATA_LIST, downloads)
        connection.sendCommand(DownloadService.MSG_ADD_DOWNLOADS, bundle)
    }
}
