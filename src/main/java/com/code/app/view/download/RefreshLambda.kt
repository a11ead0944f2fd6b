/*
 * Wraps a fragment so that a later callback, such as a reward-ad completion, reruns its refresh.
 */
package com.code.app.view.download

class RefreshLambda : () -> Unit {
    private val fragment: DownloadListFragment

    constructor(fragment: DownloadListFragment) {
        this.fragment = fragment
    }

    override fun invoke() {
        fragment.refresh()
    }
}
