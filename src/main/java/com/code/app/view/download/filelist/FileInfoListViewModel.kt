package com.code.app.view.download.filelist

import app.list.ListViewModel
import com.code.app.downloader.model.FileInfo

/**
 * Both reload and fetch do nothing, so this model never loads data itself.
 */
class FileInfoListViewModel : ListViewModel<List<FileInfo>>() {
    override fun reload() {}

    override fun fetch() {
        // do nothing
    }
}
