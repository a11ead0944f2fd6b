package com.code.app.downloader.hls.db

import androidx.room.RoomDatabase
import com.code.app.downloader.hls.db.dao.HlsDownloadDao

/**
 * The HLS downloads database (one table, HLSDownload). HLSDatabase_Impl is its hand-kept
 * Room implementation.
 */
abstract class HLSDatabase : RoomDatabase() {

    abstract fun getDao(): HlsDownloadDao

    fun downloadDao(): HlsDownloadDao = getDao()
}
