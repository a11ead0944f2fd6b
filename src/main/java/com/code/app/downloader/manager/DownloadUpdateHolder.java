/*
 * Bundles a download id, its DownloadManager2 and a DownloadUpdate into one UpdateAction object.
 * It only stores these three final fields and has no behaviour of its own.
 */
package com.code.app.downloader.manager;

import com.code.app.downloader.hls.DownloadManager2;
import com.code.app.downloader.model.DownloadUpdate;

import actions.UpdateAction;

public final class DownloadUpdateHolder implements UpdateAction {
    public final int downloadId;
    public final DownloadManager2 manager;
    public final DownloadUpdate update;

    public DownloadUpdateHolder(int downloadId, DownloadManager2 downloadManager, DownloadUpdate downloadUpdate) {
        this.manager = downloadManager;
        this.downloadId = downloadId;
        this.update = downloadUpdate;
    }
}
