/*
 * Adapts the DAO's upsert into the suspend block that RoomDatabaseKt.withTransaction expects,
 * holding the DAO and items until Room invokes it.
 */
package com.code.app.downloader.hls.db.dao;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import com.code.app.downloader.hls.db.entity.DownloadEntity;

// Runs the DAO's own upsert body inside a database transaction.
public final class HlsDownloadTransaction implements Function1 {

    public final HlsDownloadDaoImpl dao;
    public final DownloadEntity[] items;

    public HlsDownloadTransaction(HlsDownloadDaoImpl dao, DownloadEntity[] items) {
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object p1) {
        // The single argument is the Continuation that Room supplies; passing it on lets
        // upsertAllImpl suspend inside the open transaction.
        Continuation _cont = (Continuation) p1;
        return HlsDownloadDao.upsertAllImpl(this.dao, this.items, _cont);
    }
}
