package com.code.app.downloader.model

/**
 * State of one download, plain file or HLS stream. The ordinals travel in parcels
 * (DownloadUpdate.writeToParcel / its parcel constructor), so the order here is fixed.
 * The HLS database stores the name (DownloadStatus.valueOf(entry.status)).
 */
enum class DownloadStatus {
    ADDED,
    QUEUED,
    STARTED,
    CONNECTING,
    DOWNLOADING,
    COMPLETED,
    PAUSED,
    CANCELLING,
    CANCELLED,
    DELETED,
    REMOVED,
    ERROR,
    PROCESSING,
    UNKNOWN
}
