/*
 * Maps rows of the hlsdownload table to DownloadEntity objects and back through Room, exposing
 * each operation as a suspend call or, for updateBlocking, a blocking one. Writes go through two
 * statement adapters built in the constructor and kept for the DAO's lifetime: inserts use
 * HlsDownloadInsertAdapter through InsertHlsDownloadsCallable, and updates use
 * HlsDownloadUpdateAdapter through UpdateHlsDownloadsCallable or updateBlocking. Reads and the
 * delete build their SQL in place and run inside a Callable given to CoroutinesRoom.execute, which
 * suspends the caller until the work finishes on Room's executor. upsertAll instead wraps the
 * inherited upsertAllImpl in RoomDatabaseKt.withTransaction through HlsDownloadTransaction.
 */
package com.code.app.downloader.hls.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import com.code.app.downloader.hls.db.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public final class HlsDownloadDaoImpl extends HlsDownloadDao {

    /**
     * The Room database that every query, transaction and adapter here runs against;
     * InsertHlsDownloadsCallable and UpdateHlsDownloadsCallable reach it through this field to
     * open their transactions.
     */
    public final RoomDatabase database;

    /**
     * Holds the compiled INSERT statement for reuse; InsertHlsDownloadsCallable acquires it at the
     * start of a batch and releases it in a finally block.
     */
    public final HlsDownloadInsertAdapter insertAdapter;

    /**
     * Shared by UpdateHlsDownloadsCallable on the suspend path and by updateBlocking directly, so
     * both update routes use the same UPDATE text and match rows by uid.
     */
    public final HlsDownloadUpdateAdapter updateAdapter;

    public HlsDownloadDaoImpl(RoomDatabase database) {
        this.database = database;
        // Both adapters are created once here and bound to the same database, so every insert and
        // update this DAO issues goes through them rather than through freshly built SQL.
        this.insertAdapter = new HlsDownloadInsertAdapter(database);
        new AtomicBoolean(false);
        this.updateAdapter = new HlsDownloadUpdateAdapter(database);
    }

    @Override
    public final Object deleteByUids(int[] uids, Continuation<? super Unit> _cont) {
        Callable callable = new Callable() {
            @Override
            public final Object call() throws Exception {
                // The IN list is sized to the array on each call. For example, uids {4, 7, 9}
                // yields DELETE FROM hlsdownload WHERE uid IN (?,?,?). Because the text changes
                // with the length, the statement is compiled per call rather than cached.
                StringBuilder sb = new StringBuilder("DELETE FROM hlsdownload WHERE uid IN (");
                StringUtil.appendPlaceholders(sb, uids.length);
                sb.append(")");
                String sql = sb.toString();
                SupportSQLiteStatement stmt = database.compileStatement(sql);
                // SQLite parameters are 1-based, so the first uid goes to index 1 and each later
                // uid to the next slot, keeping the binding order equal to the array order.
                int index = 1;
                for (int uidElem : uids) {
                    stmt.bindLong(index, uidElem);
                    index += 1;
                }
                // The DELETE runs inside an explicit transaction. If it throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back. The count of
                // deleted rows is discarded and Unit is returned.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        };
        // The true flag tells Room the callable opens a transaction, so CoroutinesRoom runs it on
        // its transaction dispatcher. The returned Object is either the result or the coroutine
        // suspension marker.
        return CoroutinesRoom.execute(database, true, callable, _cont);
    }

    @Override
    public final Object getByUid(int uid, Continuation _cont) {
        // LIMIT 1 caps the result at one row. The single parameter is bound before the statement
        // is handed, together with this DAO, to DownloadListCallable.
        String sql = "SELECT * FROM hlsdownload WHERE uid = ? LIMIT 1";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, uid);
        CancellationSignal cancellationSignal = new CancellationSignal();
        Callable callable = new DownloadListCallable(this, statement);
        // The false flag means no transaction is opened. CoroutinesRoom ties the
        // CancellationSignal to the coroutine, so cancelling the caller cancels the signal.
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, _cont);
    }

    @Override
    public final Object getAll(Continuation<? super List<DownloadEntity>> _cont) {
        // Taken from Room's pooled query objects with zero arguments and released in the finally
        // block below, so it must not be touched after the callable returns.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM hlsdownload", 0);
        CancellationSignal cancellationSignal = new CancellationSignal();
        Callable callable = new Callable() {
            @Override
            public final Object call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    // Column positions are resolved by name once, before iterating, so the loop
                    // reads by index. A missing column throws here instead of midway through the
                    // rows.
                    int uid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int url = CursorUtil.getColumnIndexOrThrow(cursor, "url");
                    int origUrl = CursorUtil.getColumnIndexOrThrow(cursor, "orig_url");
                    int title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int file = CursorUtil.getColumnIndexOrThrow(cursor, "file");
                    int thumbnail = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail");
                    int groupUid = CursorUtil.getColumnIndexOrThrow(cursor, "group_uid");
                    int groupTitle = CursorUtil.getColumnIndexOrThrow(cursor, "group_title");
                    int mimeType = CursorUtil.getColumnIndexOrThrow(cursor, "mime_type");
                    int isImage = CursorUtil.getColumnIndexOrThrow(cursor, "isImage");
                    int isVideo = CursorUtil.getColumnIndexOrThrow(cursor, "isVideo");
                    int createdAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                    int metadata = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
                    int downloadedBytes = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedBytes");
                    int totalSize = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
                    int status = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int totalSegments = CursorUtil.getColumnIndexOrThrow(cursor, "totalSegments");
                    int downloadedSegments = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedSegments");
                    int downloadedSegmentsFilePos = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedSegmentsFilePos");
                    int regionLength = CursorUtil.getColumnIndexOrThrow(cursor, "regionLength");
                    int regionStart = CursorUtil.getColumnIndexOrThrow(cursor, "regionStart");
                    int regionEnd = CursorUtil.getColumnIndexOrThrow(cursor, "regionEnd");
                    int fileUri = CursorUtil.getColumnIndexOrThrow(cursor, "fileUri");
                    int bandwidth = CursorUtil.getColumnIndexOrThrow(cursor, "bandwidth");
                    int mediaUrl = CursorUtil.getColumnIndexOrThrow(cursor, "mediaUrl");
                    int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int downloadParentId = CursorUtil.getColumnIndexOrThrow(cursor, "downloadParentId");
                    int mediaDownloadedBytes = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedBytes");
                    int mediaTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "mediaTotalSize");
                    int mediaStatus = CursorUtil.getColumnIndexOrThrow(cursor, "mediaStatus");
                    int mediaTotalSegments = CursorUtil.getColumnIndexOrThrow(cursor, "mediaTotalSegments");
                    int mediaDownloadedSegments = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedSegments");
                    int mediaDownloadedSegmentsFilePos = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedSegmentsFilePos");
                    // Presized to the row count. With an empty table the loop never runs and an
                    // empty list, not null, is returned.
                    ArrayList list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // uid, the flags, counters, sizes, type and downloadParentId are read
                        // without an isNull check and reach the entity as primitives.
                        int _tmpUid = cursor.getInt(uid);
                        String _tmpUrl;
                        // Each nullable text column is read behind an isNull check, mapping SQL
                        // NULL to a Java null; every String field below repeats this pattern.
                        if (cursor.isNull(url)) _tmpUrl = null; else _tmpUrl = cursor.getString(url);
                        String _tmpOrigUrl;
                        if (cursor.isNull(origUrl)) _tmpOrigUrl = null; else _tmpOrigUrl = cursor.getString(origUrl);
                        String _tmpTitle;
                        if (cursor.isNull(title)) _tmpTitle = null; else _tmpTitle = cursor.getString(title);
                        String _tmpFile;
                        if (cursor.isNull(file)) _tmpFile = null; else _tmpFile = cursor.getString(file);
                        String _tmpThumbnail;
                        if (cursor.isNull(thumbnail)) _tmpThumbnail = null; else _tmpThumbnail = cursor.getString(thumbnail);
                        String _tmpGroupUid;
                        if (cursor.isNull(groupUid)) _tmpGroupUid = null; else _tmpGroupUid = cursor.getString(groupUid);
                        String _tmpGroupTitle;
                        if (cursor.isNull(groupTitle)) _tmpGroupTitle = null; else _tmpGroupTitle = cursor.getString(groupTitle);
                        String _tmpMimeType;
                        if (cursor.isNull(mimeType)) _tmpMimeType = null; else _tmpMimeType = cursor.getString(mimeType);
                        boolean _tmpIsImage;
                        // Booleans are stored as integers and any nonzero value reads as true. For
                        // example, 1 gives true and 0 gives false, matching the 1L/0L that both
                        // adapters bind.
                        int _tmp3 = cursor.getInt(isImage);
                        _tmpIsImage = _tmp3 != 0;
                        boolean _tmpIsVideo;
                        int _tmp4 = cursor.getInt(isVideo);
                        _tmpIsVideo = _tmp4 != 0;
                        long _tmpCreatedAt = cursor.getLong(createdAt);
                        String _tmpMetadata;
                        if (cursor.isNull(metadata)) _tmpMetadata = null; else _tmpMetadata = cursor.getString(metadata);
                        long _tmpDownloadedBytes = cursor.getLong(downloadedBytes);
                        long _tmpTotalSize = cursor.getLong(totalSize);
                        String _tmpStatus;
                        if (cursor.isNull(status)) _tmpStatus = null; else _tmpStatus = cursor.getString(status);
                        int _tmpTotalSegments = cursor.getInt(totalSegments);
                        int _tmpDownloadedSegments = cursor.getInt(downloadedSegments);
                        long _tmpDownloadedSegmentsFilePos = cursor.getLong(downloadedSegmentsFilePos);
                        Long _tmpRegionLength;
                        // Nullable numeric columns become boxed Long, so NULL stays null instead
                        // of turning into a number; regionLength, regionStart, regionEnd and
                        // bandwidth take this path.
                        if (cursor.isNull(regionLength)) _tmpRegionLength = null; else _tmpRegionLength = cursor.getLong(regionLength);
                        Long _tmpRegionStart;
                        if (cursor.isNull(regionStart)) _tmpRegionStart = null; else _tmpRegionStart = cursor.getLong(regionStart);
                        Long _tmpRegionEnd;
                        if (cursor.isNull(regionEnd)) _tmpRegionEnd = null; else _tmpRegionEnd = cursor.getLong(regionEnd);
                        String _tmpFileUri;
                        if (cursor.isNull(fileUri)) _tmpFileUri = null; else _tmpFileUri = cursor.getString(fileUri);
                        Long _tmpBandwidth;
                        if (cursor.isNull(bandwidth)) _tmpBandwidth = null; else _tmpBandwidth = cursor.getLong(bandwidth);
                        String _tmpMediaUrl;
                        if (cursor.isNull(mediaUrl)) _tmpMediaUrl = null; else _tmpMediaUrl = cursor.getString(mediaUrl);
                        int _tmpType = cursor.getInt(type);
                        int _tmpDownloadParentId = cursor.getInt(downloadParentId);
                        long _tmpMediaDownloadedBytes = cursor.getLong(mediaDownloadedBytes);
                        long _tmpMediaTotalSize = cursor.getLong(mediaTotalSize);
                        String _tmpMediaStatus;
                        if (cursor.isNull(mediaStatus)) _tmpMediaStatus = null; else _tmpMediaStatus = cursor.getString(mediaStatus);
                        int _tmpMediaTotalSegments = cursor.getInt(mediaTotalSegments);
                        int _tmpMediaDownloadedSegments = cursor.getInt(mediaDownloadedSegments);
                        long _tmpMediaDownloadedSegmentsFilePos = cursor.getLong(mediaDownloadedSegmentsFilePos);
                        // Arguments follow the DownloadEntity constructor order, which is also the
                        // column order in both adapters' SQL. Adding or moving a column means
                        // changing this call, the index lookups above and both bind methods
                        // together.
                        DownloadEntity _item = new DownloadEntity(_tmpUid, _tmpUrl, _tmpOrigUrl, _tmpTitle, _tmpFile, _tmpThumbnail, _tmpGroupUid, _tmpGroupTitle, _tmpMimeType, _tmpIsImage, _tmpIsVideo, _tmpCreatedAt, _tmpMetadata, _tmpDownloadedBytes, _tmpTotalSize, _tmpStatus, _tmpTotalSegments, _tmpDownloadedSegments, _tmpDownloadedSegmentsFilePos, _tmpRegionLength, _tmpRegionStart, _tmpRegionEnd, _tmpFileUri, _tmpBandwidth, _tmpMediaUrl, _tmpType, _tmpDownloadParentId, _tmpMediaDownloadedBytes, _tmpMediaTotalSize, _tmpMediaStatus, _tmpMediaTotalSegments, _tmpMediaDownloadedSegments, _tmpMediaDownloadedSegmentsFilePos);
                        list.add(_item);
                    }
                    return list;
                } finally {
                    // The cursor is closed and the pooled statement released even when reading
                    // throws; releasing returns the statement to Room's pool for reuse.
                    cursor.close();
                    statement.release();
                }
            }
        };
        // Uses the same non-transactional, cancellable execution as getByUid, and its result is
        // the list built above.
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, _cont);
    }

    @Override
    public final Object insert(DownloadEntity[] items, Continuation _cont) {
        // The callable inserts every item inside one transaction; the true flag again selects
        // Room's transaction dispatcher.
        InsertHlsDownloadsCallable callable = new InsertHlsDownloadsCallable(this, items);
        return CoroutinesRoom.execute(database, true, callable, _cont);
    }

    @Override
    public final Object upsertAll(DownloadEntity[] items, Continuation<? super Unit> _cont) {
        HlsDownloadTransaction callable = new HlsDownloadTransaction(this, items);
        // withTransaction opens one transaction around the whole suspend block, and
        // HlsDownloadTransaction calls upsertAllImpl inside it.
        return RoomDatabaseKt.withTransaction(database, callable, _cont);
    }

    @Override
    public final Object update(DownloadEntity[] items, Continuation _cont) {
        // Suspend counterpart of updateBlocking; both end in updateAdapter.handleMultiple inside a
        // single transaction.
        UpdateHlsDownloadsCallable callable = new UpdateHlsDownloadsCallable(this, items);
        return CoroutinesRoom.execute(database, true, callable, _cont);
    }

    @Override
    public final void updateBlocking(DownloadEntity... items) {
        // Room throws here if the current thread is inside a suspending transaction, because this
        // blocking path cannot join that coroutine's transaction.
        database.assertNotSuspendingTransaction();
        // Runs on the calling thread. If the update of any item throws, endTransaction runs
        // without success being set and the updates to earlier items roll back.
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
