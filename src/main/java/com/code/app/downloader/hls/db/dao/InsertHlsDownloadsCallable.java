/*
 * Inserts a batch of DownloadEntity rows for HlsDownloadDaoImpl.insert and is run by
 * CoroutinesRoom on Room's executor. All items share one transaction and one acquired insert
 * statement, so an exception on any item rolls back every earlier insert in the batch.
 */
package com.code.app.downloader.hls.db.dao;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.code.app.downloader.hls.db.entity.DownloadEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertHlsDownloadsCallable implements Callable {

    public final HlsDownloadDaoImpl dao;
    public final DownloadEntity[] items;

    public InsertHlsDownloadsCallable(HlsDownloadDaoImpl dao, DownloadEntity[] items) {
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object call() throws Exception {
        HlsDownloadDaoImpl dao = this.dao;
        RoomDatabase database = dao.database;
        database.beginTransaction();
        try {
            HlsDownloadInsertAdapter insertAdapter = dao.insertAdapter;
            DownloadEntity[] items = this.items;
            // Acquired once and rebound for each item, then released in the inner finally even on
            // failure, before the transaction ends. An empty array commits a transaction with no
            // rows.
            SupportSQLiteStatement statement = insertAdapter.acquire();
            try {
                for (DownloadEntity item : items) {
                    insertAdapter.bind(statement, item);
                    statement.executeInsert();
                }
            } finally {
                insertAdapter.release(statement);
            }
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
