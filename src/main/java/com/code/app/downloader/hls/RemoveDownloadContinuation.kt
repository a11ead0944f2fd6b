/*
 * Takes one download out of the memory queues and the database and cleans its cache on the IO
 * dispatcher. Only after that does it cancel the task, notify the listeners and start queued work.
 */
package com.code.app.downloader.hls

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DownloadManager2.removeDownload(downloadId: Int) {
    val task = taskQueue.firstOrNull { it.downloadId == downloadId }
    task?.job = null
    // Edited under its lock, so any pending changes for this id are dropped.
    synchronized(dirtyEntities) { dirtyEntities.removeAll { it.id == downloadId } }
    entityQueue.removeAll { it.id == downloadId }
    taskQueue.removeAll { it.downloadId == downloadId }

    downloadDao.deleteByUids(intArrayOf(downloadId))

    withContext(Dispatchers.IO) {
        CleanDownloadCacheCoroutine(this@removeDownload, downloadId).invoke()
    }
    task?.cancel()
    listeners.forEach {
        it.onRemoved(downloadId)
    }
    startQueued()

}
