package com.code.app.downloader.hls

import entity.DownloadEntity
import timber.log.Timber

class CommitSaveDownloadsCoroutine(private val manager: DownloadManager2, private val downloads: Array<DownloadEntity>,
                                   private val callback: (() -> Unit)?) {

  suspend operator fun invoke() {
    // Skips the update when the database is closed; the callback runs either way.
    if (manager.db.isOpen) {
      try {
        manager.downloadDao.updateAll(*downloads)
      } catch (e: Throwable) {
        Timber.e(e)
      }
    }
    callback?.invoke()
  }

}
