/*
 * Publishes the current config's app list as the list's reset value, or nothing when that list is
 * null; reloading simply fetches again.
 */
package com.code.app.view.more.apps

import app.list.ListViewModel
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.App

class MoreAppListViewModel : ListViewModel<List<App>>() {
    override fun fetch() {
        val apps = AppConfigRepository.currentConfig.apps ?: return
        reset.value = apps
    }

    override fun reload() {
        fetch()
    }
}
