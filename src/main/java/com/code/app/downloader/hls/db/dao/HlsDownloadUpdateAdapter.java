/*
 * Binds a DownloadEntity into Room's cached UPDATE statement so that the HLSDownload row with the
 * same uid has every column overwritten with the entity's values. EntityDeletionOrUpdateAdapter
 * compiles createQuery once, and its handleMultiple binds and executes the statement for each
 * item. UpdateHlsDownloadsCallable and HlsDownloadDaoImpl.updateBlocking call it inside their own
 * transactions. Positions 1 to 33 follow the SET list and position 34 feeds the WHERE clause.
 */
package com.code.app.downloader.hls.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.code.app.downloader.hls.db.entity.DownloadEntity;

public final class HlsDownloadUpdateAdapter extends EntityDeletionOrUpdateAdapter {

    public HlsDownloadUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // All 33 columns are written, so a field left null or zero on the entity replaces the
        // stored value instead of keeping it. OR ABORT makes a constraint failure throw, and the
        // calling transaction then rolls back. An entity whose uid matches no row changes nothing
        // and raises no error.
        return "UPDATE OR ABORT `HLSDownload` SET `uid` = ?,`url` = ?,`orig_url` = ?,`title` = ?,`file` = ?,`thumbnail` = ?,`group_uid` = ?,`group_title` = ?,`mime_type` = ?,`isImage` = ?,`isVideo` = ?,`createdAt` = ?,`metadata` = ?,`downloadedBytes` = ?,`totalSize` = ?,`status` = ?,`totalSegments` = ?,`downloadedSegments` = ?,`downloadedSegmentsFilePos` = ?,`regionLength` = ?,`regionStart` = ?,`regionEnd` = ?,`fileUri` = ?,`bandwidth` = ?,`mediaUrl` = ?,`type` = ?,`downloadParentId` = ?,`mediaDownloadedBytes` = ?,`mediaTotalSize` = ?,`mediaStatus` = ?,`mediaTotalSegments` = ?,`mediaDownloadedSegments` = ?,`mediaDownloadedSegmentsFilePos` = ? WHERE `uid` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object object) {
        DownloadEntity item = (DownloadEntity) object;
        // Position 1 sets uid and position 34 matches on it. Both read item.uid, so an update
        // never moves a row to another uid.
        statement.bindLong(1, item.uid);
        String url = item.url;
        if (url == null) statement.bindNull(2);
        else statement.bindString(2, url);
        String origUrl = item.origUrl;
        if (origUrl == null) statement.bindNull(3);
        else statement.bindString(3, origUrl);
        String title = item.title;
        if (title == null) statement.bindNull(4);
        else statement.bindString(4, title);
        String file = item.file;
        if (file == null) statement.bindNull(5);
        else statement.bindString(5, file);
        String thumbnail = item.thumbnail;
        if (thumbnail == null) statement.bindNull(6);
        else statement.bindString(6, thumbnail);
        String groupUid = item.groupUid;
        if (groupUid == null) statement.bindNull(7);
        else statement.bindString(7, groupUid);
        String groupTitle = item.groupTitle;
        if (groupTitle == null) statement.bindNull(8);
        else statement.bindString(8, groupTitle);
        String mimeType = item.mimeType;
        if (mimeType == null) statement.bindNull(9);
        else statement.bindString(9, mimeType);
        // Booleans are stored as 1 or 0, matching the insert adapter and the nonzero test in
        // getAll.
        statement.bindLong(10, item.isImage ? 1L : 0L);
        statement.bindLong(11, item.isVideo ? 1L : 0L);
        statement.bindLong(12, item.createdAt);
        String metadata = item.metadata;
        if (metadata == null) statement.bindNull(13);
        else statement.bindString(13, metadata);
        statement.bindLong(14, item.downloadedBytes);
        statement.bindLong(15, item.totalSize);
        String status = item.status;
        if (status == null) statement.bindNull(16);
        else statement.bindString(16, status);
        statement.bindLong(17, item.totalSegments);
        statement.bindLong(18, item.downloadedSegments);
        statement.bindLong(19, item.downloadedSegmentsFilePos);
        // A null boxed Long writes SQL NULL, replacing any region or bandwidth value stored
        // before.
        Long regionLength = item.regionLength;
        if (regionLength == null) statement.bindNull(20);
        else statement.bindLong(20, regionLength);
        Long regionStart = item.regionStart;
        if (regionStart == null) statement.bindNull(21);
        else statement.bindLong(21, regionStart);
        Long regionEnd = item.regionEnd;
        if (regionEnd == null) statement.bindNull(22);
        else statement.bindLong(22, regionEnd);
        String fileUri = item.fileUri;
        if (fileUri == null) statement.bindNull(23);
        else statement.bindString(23, fileUri);
        Long bandwidth = item.bandwidth;
        if (bandwidth == null) statement.bindNull(24);
        else statement.bindLong(24, bandwidth);
        String mediaUrl = item.mediaUrl;
        if (mediaUrl == null) statement.bindNull(25);
        else statement.bindString(25, mediaUrl);
        statement.bindLong(26, item.type);
        statement.bindLong(27, item.downloadParentId);
        statement.bindLong(28, item.mediaDownloadedBytes);
        statement.bindLong(29, item.mediaTotalSize);
        String mediaStatus = item.mediaStatus;
        if (mediaStatus == null) statement.bindNull(30);
        else statement.bindString(30, mediaStatus);
        statement.bindLong(31, item.mediaTotalSegments);
        statement.bindLong(32, item.mediaDownloadedSegments);
        // Position 33 closes the SET list; the same uid used at position 1 follows at 34 for the
        // WHERE clause.
        statement.bindLong(33, item.mediaDownloadedSegmentsFilePos);
        // WHERE `uid` = ?
        statement.bindLong(34, item.uid);
    }
}
