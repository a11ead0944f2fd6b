/*
 * Declares the commands a download client can issue, in single-id, id-list and whole-queue forms,
 * covering enqueue, pause, resume, retry, cancel, remove and delete, plus clearing completed
 * entries. All id lists are typed as java.util.ArrayList.
 */
package com.code.app.downloader.manager

import java.util.ArrayList

interface DownloadCommands {
    fun enqueueDownloads(downloadIds: ArrayList<Int>)

    fun cancelDownload(downloadId: Int)

    fun retryDownloads(downloadIds: ArrayList<Int>)

    fun cancelAll()

    fun pauseAll()

    fun resumeAll()

    fun pauseDownloads(downloadIds: ArrayList<Int>)

    fun resumeDownloads(downloadIds: ArrayList<Int>)

    fun retryAll()

    fun deleteDownloads(downloadIds: ArrayList<Int>)

    fun clearCompleted()

    fun removeDownloads(downloadIds: ArrayList<Int>)

    fun resumeDownload(downloadId: Int)

    fun remove(downloadId: Int)

    fun removeAll()

    fun startAll()

    fun pauseDownload(downloadId: Int)

    fun retryDownload(downloadId: Int)

    fun deleteAll()

}
