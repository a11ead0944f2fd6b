/*
 * Holds an immutable, serializable snapshot of download counts by state, plus downloaded and total
 * byte sizes. The secondary constructors build an all-zero summary or one where only the total is
 * set.
 */
package com.code.app.downloader.model

import java.io.Serializable

data class DownloadSummary(
    val total: Int = 0,
    val queue: Int,
    val pause: Int,
    val downloading: Int,
    val fail: Int,
    val downloaded: Long,
    val downloadSize: Long
) : Serializable {

    constructor() : this(queue = 0, pause = 0, downloading = 0, fail = 0, downloaded = 0, downloadSize = 0)
    constructor(total: Int) : this(total = total, queue = 0, pause = 0, downloading = 0, fail = 0, downloaded = 0, downloadSize = 0)

}
