package com.code.app.downloader.hls.db.dao;

import app.function.l_2;
import kotlin.coroutines.Continuation;
import model.DownloadEntity;

// Runs the DAO's own upsert body inside a database transaction.
public final class HlsDownloadTransaction implements l_2 {

    public final HlsDownloadDaoImpl dao;
    public final DownloadEntity[] items;

    public HlsDownloadTransaction(HlsDownloadDaoImpl dao, DownloadEntity[] items) {
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object p1) {
        // p1 is the caller's continuation. The result is whatever upsertAllImpl returns, which may
        // be the coroutine suspension marker instead of a value.
        Continuation _cont = (Continuation) p1;
        return HlsDownloadDao.upsertAllImpl(this.dao, this.items, _cont);
    }
}
