/*
 * On a click, looks up the content selector stored for key under the current app config and opens
 * the repost app with it. When the lookup returns null, a new default ContentSelector is used
 * instead.
 */
package com.code.app.view.download

import android.view.View
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.ContentSelector
import app.network.SelectorRestorer

class ContentSelectorClickListener : View.OnClickListener {
    val fragment: DownloadListFragment
    val key: String

    constructor(
        fragment: DownloadListFragment,
        key: String,
    ) {
        this.fragment = fragment
        this.key = key
    }

    override fun onClick(
        v: View,
    ) {
        // requireContext throws if the fragment is no longer attached, so the click must arrive
        // while it still has a context.
        val context = fragment.requireContext()
        val config = AppConfigRepository.currentConfig
        var selector = SelectorRestorer.findContentSelector(context, config, key)
        if (selector == null) {
            selector = ContentSelector()
        }
        fragment.openRepostApp(
            selector,
        )
    }
}
