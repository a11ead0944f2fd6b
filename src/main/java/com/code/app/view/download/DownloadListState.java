/*
 * Holder that pairs a list of downloads, an ErrorDetail and the DownloadListFragment they belong
 * to. The references are final, but the ArrayList itself can still be changed.
 */
package com.code.app.view.download;

import java.util.ArrayList;

import app.binding.ErrorDetail;

public final class DownloadListState {
    public final ArrayList downloads;
    public final ErrorDetail storage;
    public final DownloadListFragment fragment;

    public DownloadListState(ArrayList arrayList, ErrorDetail errorDetail, DownloadListFragment downloadListFragment) {
        this.downloads = arrayList;
        this.storage = errorDetail;
        this.fragment = downloadListFragment;
    }
}
