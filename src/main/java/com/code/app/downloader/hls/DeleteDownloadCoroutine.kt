/*
 * Tears down one download in a fixed order: the file step, the cache step, the onDeleted
 * listeners, removal from the manager, then startQueued to let waiting downloads proceed.
 */
package com.code.app.downloader.hls

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Delete entity, file, cache and process next downloads.
 */
class DeleteDownloadCoroutine(private val manager: DownloadManager2, private val downloadId: Int) {

	suspend operator fun invoke() {
		try {
			// find entry.
			val entry = manager.entityQueue.firstOrNull { it.id == downloadId }
			val file = entry?.file
			// Skipped when the id is not in entityQueue or its entry has no file; the cache step
			// still runs.
			if (file != null) {
				withContext(Dispatchers.IO) {
					DeleteDownloadFileCoroutine(manager, file).invoke()
				}
			}

			// clean cache.
			withContext(Dispatchers.IO) {
				CleanDownloadCacheCoroutine(manager, downloadId).invoke()
			}

			// notify listeners.
			for (callback in manager.listeners) {
				callback.onDeleted(downloadId)
			}
			manager.deleteById(downloadId)
			manager.startQueued()
		} catch (e: Throwable) {
			// Cancellation is rethrown so the calling coroutine stops. Any other error is only
			// logged, and the steps after the failing one are skipped.
			if (e is CancellationException) throw e
			Timber.e(e)
		}
	}

}
