package com.code.app.downloader.hls.db.dao;

import androidx.room.RoomDatabase;

import app.entries.SqlStatement;

import model.DownloadEntity;

import java.util.concurrent.Callable;

import core.util.l_2;

/**
 * Inserts all items through one statement that is rebound and executed once per item.
 */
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
        database.c();
        try {
            HlsDownloadInsertAdapter insertAdapter = dao.insertAdapter;
            DownloadEntity[] items = this.items;
            SqlStatement statement = insertAdapter.a();
            try {
                for (DownloadEntity item : items) {
                    insertAdapter.d(statement, item);
                    statement.executeInsert();
                }
            } finally {
                // Releases the statement even when an insert throws.
                insertAdapter.c(statement);
            }
            // Reached only after every item is inserted. The first failing item stops the loop and
            // this line is skipped. An empty array inserts nothing and still reaches here.
            database.p();
            return l_2.a;
        } finally {
            database.l();
        }
    }
}
