package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadUpdate
import com.google.gson.Gson
import timber.log.Timber
import java.io.File
import java.io.FileReader

/**
 * Imports the legacy JSON file into Room once, then loads all downloads and resumes them.
 */
internal suspend fun DownloadManager2.migrateOldJsonDatabaseAndLoad() {
    // try migrate old db to new room database
    val jsonDb = File(context.filesDir, "hls_downloads.json")
    if (jsonDb.exists()) {
        // Gson yields null for an empty file, hence the empty-list fallback.
        val downloadUpdates = FileReader(jsonDb).use { reader ->
            Gson().fromJson<List<DownloadUpdate>>(
                reader,
                DownloadUpdateListToken().type
            )
        } ?: emptyList()
        val downloads = downloadUpdates.map { downloadMapper.toDownloadRecord(it) }
        var migrated = true
        if (downloads.isNotEmpty()) {
            runCatching {
                downloadDao.insert(*downloads.toTypedArray())
            }.onSuccess {
                Timber.i("migrated to room database")
            }.onFailure {
                Timber.d(it)
                migrated = false
            }
        }
        // Kept when the insert fails, so its downloads are not lost and the import is tried again
        // at the next start.
        if (migrated) jsonDb.delete()
    }

    // retrieve the downloads from room
    synchronized(this) {
        flushChanges(LaunchLoadDownloads(this) {
            resumeAll()
        })
    }
}
