/*
 * Writes a batch of entities with a single upsertAll call, only while the database is open, and
 * logs any error from it. The optional callback then runs in every case: after a write, after a
 * failure, or when the database is closed.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.hls.db.entity.DownloadEntity
import timber.log.Timber

class CommitSaveDownloadsCoroutine(private val manager: DownloadManager2, private val downloads: Array<DownloadEntity>,
                                   private val callback: (() -> Unit)?) {

  suspend operator fun invoke() {
    if (manager.database.isOpen) {
      try {
        manager.downloadDao.upsertAll(*downloads)
      } catch (e: Throwable) {
        Timber.e(e)
      }
    }
    callback?.invoke()
  }

}
