// Stand-in for Fetch2's stored download record com.tonyodev.fetch2.database.DownloadInfo (library
// com.tonyodev.fetch2, not served here): it holds the fields DataHelpers.copyToDownloadInfo copies
// from a Download. Only the members the app uses.
package com.tonyodev.fetch2.database

import com.tonyodev.fetch2.EnqueueAction
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Extras
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Status

class DownloadInfo {
    var id: Int = 0
    var namespace: String = ""
    var url: String = ""
    var file: String = ""
    var group: Int = 0
    var priority: Priority = Priority.NORMAL
    var headers: Map<String, String> = emptyMap()
    var downloaded: Long = 0L
    var total: Long = -1L
    var status: Status = Status.NONE
    var error: Error = Error.NONE
    var networkType: NetworkType = NetworkType.ALL
    var created: Long = 0L
    var tag: String? = null
    var enqueueAction: EnqueueAction = EnqueueAction.UPDATE_ACCORDINGLY
    var identifier: Long = 0L
    var downloadOnEnqueue: Boolean = true
    var extras: Extras = Extras()
    var autoRetryMaxAttempts: Int = 0
    var autoRetryAttempts: Int = 0
}
