package com.code.app.view.download.filelist

import androidx.lifecycle.MutableLiveData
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

    /** Told each time a row is checked or unchecked; the dialog then updates its download button. */
    val selectionChanged = MutableLiveData<Boolean>()

    fun validateSelection() {
        selectionChanged.value = true
    }
}
