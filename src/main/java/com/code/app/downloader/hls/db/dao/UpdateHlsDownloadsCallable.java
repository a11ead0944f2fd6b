/*
 * Applies the batch from HlsDownloadDaoImpl.update through the DAO's update adapter inside one
 * transaction, so a failure on any item rolls back the others.
 */
package com.code.app.downloader.hls.db.dao;

import androidx.room.RoomDatabase;

import com.code.app.downloader.hls.db.entity.DownloadEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateHlsDownloadsCallable implements Callable {

    public final HlsDownloadDaoImpl dao;
    public final DownloadEntity[] items;

    public UpdateHlsDownloadsCallable(HlsDownloadDaoImpl dao, DownloadEntity[] items) {
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object call() throws Exception {
        HlsDownloadDaoImpl dao = this.dao;
        RoomDatabase database = dao.database;
        database.beginTransaction();
        try {
            // The count of updated rows from handleMultiple is discarded and the call yields Unit.
            dao.updateAdapter.handleMultiple(items);
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
