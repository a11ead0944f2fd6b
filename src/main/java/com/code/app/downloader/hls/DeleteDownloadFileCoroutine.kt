/*
 * Returns the storage helper's canAccess result for the given path, using the manager's context.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.SafManager

class DeleteDownloadFileCoroutine(private val manager: DownloadManager2, private val path: String) {

	suspend operator fun invoke(): Boolean {
		return SafManager.getStorage(manager.context).canAccess(manager.context, path)
	}

}
