/*
 * Turns a checked radio button into a list filter on the fragment's view model and then refreshes
 * the list. The second argument names the radio group. The file-type group sets a numeric type,
 * and any other group sets a download status.
 */
package com.code.app.view.download

import android.widget.RadioButton
import com.code.app.downloader.model.DownloadStatus
import instadownload.advanceddownloader.com.R

class FilterRadioChangeListener(
    private val frg: DownloadListFragment
) : Function2<Any, Any, Unit> {
    private val groupFilterFileType: String = "group_filter_file_type"

    override fun invoke(p1: Any, p2: Any) {
        val button = p1 as RadioButton
        val id = p2 as String

        if (id == groupFilterFileType) {
            // Button ids are the string resource ids of their titles, and an unknown id gives -1.
            frg.viewModel.filterByFileType = when (button.id) {
                R.string.title_file_type_gif -> 0
                R.string.title_file_type_image -> 1
                R.string.title_file_type_video -> 2
                R.string.title_file_type_audio -> 3
                R.string.title_file_type_file -> 4
                else -> -1
            }
        } else {
            frg.viewModel.filterByStatus =  when (button.id) {
                R.string.title_downloading_only -> DownloadStatus.DOWNLOADING
                R.string.title_queueing_only -> DownloadStatus.QUEUED
                R.string.title_paused_only -> DownloadStatus.PAUSED
                R.string.title_fail_only -> DownloadStatus.ERROR
                R.string.title_completed_only -> DownloadStatus.COMPLETED
                else -> DownloadStatus.UNKNOWN
            }
        }

        // Runs after either filter changes, so each selection redraws the list.
        frg.refreshList()
    }
}
