package com.code.app.downloader.hls.db.dao

import android.database.sqlite.SQLiteConstraintException
import com.code.app.downloader.hls.db.entity.DownloadEntity

/**
 * Data access for the HLSDownload table. HlsDownloadDaoImpl is the hand-kept Room
 * implementation; upsertAll runs [upsertAllImpl] inside a transaction.
 */
abstract class HlsDownloadDao {

    abstract suspend fun deleteByUids(uids: IntArray)

    abstract suspend fun getByUid(uid: Int): List<DownloadEntity>

    abstract suspend fun getAll(): List<DownloadEntity>

    abstract suspend fun insert(vararg items: DownloadEntity)

    abstract suspend fun upsertAll(vararg items: DownloadEntity)

    abstract suspend fun update(vararg items: DownloadEntity)

    abstract fun updateBlocking(vararg items: DownloadEntity)

    companion object {
        /**
         * Inserts each item; one whose uid is already stored (the insert aborts on the primary
         * key) is updated instead.
         */
        @JvmStatic
        suspend fun upsertAllImpl(dao: HlsDownloadDao, items: Array<out DownloadEntity>) {
            for (item in items) {
                try {
                    dao.insert(item)
                } catch (e: SQLiteConstraintException) {
                    dao.update(item)
                }
            }
        }
    }
}
