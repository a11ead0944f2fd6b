/*
 * Plays the fragment's gift animation only when invoked with true. False does nothing.
 */
package com.code.app.view.download

internal class DownloadRefreshCallback(private val fragment: DownloadListFragment) :
    (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            fragment.showGiftAnimation()
        }
    }
}
