/*
 * Launches one DeleteDownloadCoroutine per id in the manager's scope and returns without awaiting
 * any of them. Their order of completion is not set by this loop.
 */
package com.code.app.downloader.hls

import kotlinx.coroutines.launch

class DeleteDownloadsCoroutine(private val downloadIds: List<Int>, private val manager: DownloadManager2) {

  suspend operator fun invoke() {
    for (id in downloadIds) {
      manager.scope.launch {
        DeleteDownloadCoroutine(manager, id).invoke()
      }
    }
  }

}
