/*
 * A function object that closes the manager's database in a coroutine on the manager's scope,
 * logging any failure instead of rethrowing it.
 */
package com.code.app.downloader.hls

import timber.log.Timber

import kotlinx.coroutines.launch

class SaveAndCloseAction(
    private val manager: DownloadManager2,
) : () -> Unit {
    override fun invoke() {
        manager.scope.launch {
            try {
                manager.database.close()
            } catch (th: Throwable) {
                Timber.e(th)
            }
        }
    }
}
