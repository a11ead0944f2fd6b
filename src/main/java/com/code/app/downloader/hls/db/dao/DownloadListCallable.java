/*
 * Runs a prepared Room query against the DAO's database and turns each result row into a
 * DownloadEntity, returning them all as a list. The callable is built with the DAO and a
 * RoomSQLiteQuery. Its call() reads the whole cursor, then closes the cursor and releases the
 * statement in a finally block, so each instance serves a single run. Column positions are looked
 * up by name before any row is read, so the query must select all 33 named columns.
 */
package com.code.app.downloader.hls.db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import com.code.app.downloader.hls.db.entity.DownloadEntity;

public final class DownloadListCallable implements Callable {
    /**
     * Only this DAO's database field is used, as the target of the query.
     */
    public final HlsDownloadDaoImpl dao;
    /**
     * Released at the end of call(), after which this query object must not be used again.
     */
    public final RoomSQLiteQuery statement;

    public DownloadListCallable(HlsDownloadDaoImpl hlsDownloadDaoImpl, RoomSQLiteQuery sqlQuery) {
        dao = hlsDownloadDaoImpl;
        statement = sqlQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // The query runs synchronously on whatever thread invokes call().
        Cursor cursor = dao.database.query(statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // projection mismatch fails here before any row is read, and the finally block still
            // closes the cursor.
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int origUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orig_url");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int fileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file");
            int thumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail");
            int groupUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_uid");
            int groupTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_title");
            int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mime_type");
            int isImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isImage");
            int isVideoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isVideo");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            int downloadedBytesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedBytes");
            int totalSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int totalSegmentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "totalSegments");
            int downloadedSegmentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedSegments");
            int downloadedSegmentsFilePosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedSegmentsFilePos");
            int regionLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "regionLength");
            int regionStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "regionStart");
            int regionEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "regionEnd");
            int fileUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileUri");
            int bandwidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bandwidth");
            int mediaUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaUrl");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int downloadParentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadParentId");
            int mediaDownloadedBytesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedBytes");
            int mediaTotalSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaTotalSize");
            int mediaStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaStatus");
            int mediaTotalSegmentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaTotalSegments");
            int mediaDownloadedSegmentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedSegments");
            int mediaDownloadedSegmentsFilePosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaDownloadedSegmentsFilePos");
            // The list is presized to the row count. With zero rows the loop never runs and an
            // empty list is returned, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0;
            // false ends the loop.
            while (cursor.moveToNext()) {
                int uid = cursor.getInt(uidIndex);
                // Text columns are checked with isNull first, so a SQL NULL becomes Java null
                // explicitly rather than depending on how getString treats NULL.
                String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String origUrl = cursor.isNull(origUrlIndex) ? null : cursor.getString(origUrlIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String file = cursor.isNull(fileIndex) ? null : cursor.getString(fileIndex);
                String thumbnail = cursor.isNull(thumbnailIndex) ? null : cursor.getString(thumbnailIndex);
                String groupUid = cursor.isNull(groupUidIndex) ? null : cursor.getString(groupUidIndex);
                String groupTitle = cursor.isNull(groupTitleIndex) ? null : cursor.getString(groupTitleIndex);
                String mimeType = cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex);
                // SQLite stores these flags as integers and any nonzero value reads as true: 1 or
                // 2 give true, and only 0 gives false.
                boolean isImage = cursor.getInt(isImageIndex) != 0;
                boolean isVideo = cursor.getInt(isVideoIndex) != 0;
                // Primitive numeric fields are read with no isNull check, unlike the boxed Long
                // fields further down.
                long createdAt = cursor.getLong(createdAtIndex);
                String metadata = cursor.isNull(metadataIndex) ? null : cursor.getString(metadataIndex);
                long downloadedBytes = cursor.getLong(downloadedBytesIndex);
                long totalSize = cursor.getLong(totalSizeIndex);
                String status = cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                int totalSegments = cursor.getInt(totalSegmentsIndex);
                int downloadedSegments = cursor.getInt(downloadedSegmentsIndex);
                long downloadedSegmentsFilePos = cursor.getLong(downloadedSegmentsFilePosIndex);
                // Region and bandwidth values are boxed Long, so a NULL column stays null instead
                // of becoming a number; Long.valueOf runs only when isNull is false.
                Long regionLength = cursor.isNull(regionLengthIndex) ? null : Long.valueOf(cursor.getLong(regionLengthIndex));
                Long regionStart = cursor.isNull(regionStartIndex) ? null : Long.valueOf(cursor.getLong(regionStartIndex));
                Long regionEnd = cursor.isNull(regionEndIndex) ? null : Long.valueOf(cursor.getLong(regionEndIndex));
                String fileUri = cursor.isNull(fileUriIndex) ? null : cursor.getString(fileUriIndex);
                Long bandwidth = cursor.isNull(bandwidthIndex) ? null : Long.valueOf(cursor.getLong(bandwidthIndex));
                String mediaUrl = cursor.isNull(mediaUrlIndex) ? null : cursor.getString(mediaUrlIndex);
                int type = cursor.getInt(typeIndex);
                int downloadParentId = cursor.getInt(downloadParentIdIndex);
                long mediaDownloadedBytes = cursor.getLong(mediaDownloadedBytesIndex);
                long mediaTotalSize = cursor.getLong(mediaTotalSizeIndex);
                String mediaStatus = cursor.isNull(mediaStatusIndex) ? null : cursor.getString(mediaStatusIndex);
                int mediaTotalSegments = cursor.getInt(mediaTotalSegmentsIndex);
                int mediaDownloadedSegments = cursor.getInt(mediaDownloadedSegmentsIndex);
                // The arguments are positional and must follow the DownloadEntity constructor
                // order exactly, since several neighbours share a type and a swap would still
                // compile. The last value is read inline from the cursor instead of from a local.
                DownloadEntity downloadEntity = new DownloadEntity(uid, url, origUrl, title, file, thumbnail, groupUid, groupTitle, mimeType, isImage, isVideo, createdAt, metadata, downloadedBytes, totalSize, status, totalSegments, downloadedSegments, downloadedSegmentsFilePos, regionLength, regionStart, regionEnd, fileUri, bandwidth, mediaUrl, type, downloadParentId, mediaDownloadedBytes, mediaTotalSize, mediaStatus, mediaTotalSegments, mediaDownloadedSegments, cursor.getLong(mediaDownloadedSegmentsFilePosIndex));
                arrayList.add(downloadEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            // Hands the query object back to Room for reuse. This happens after the cursor is
            // closed, so nothing reads the statement once it is released.
            statement.release();
        }
    }
}
