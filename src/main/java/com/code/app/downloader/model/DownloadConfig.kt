package com.code.app.downloader.model

import android.os.Environment

/**
 * Plain mutable holder; every option has a default, so a fresh instance works without setup.
 */
class DownloadConfig {

    var downloadWhitelistHostnames: List<String>? = null

    /**
    The default location used for downloading the file.
    Defaults to the public Downloads directory.
     */
    var downloadLocation: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath

    var downloadFileParallel: Boolean = false

    /**
    Max number of concurrent downloads.
     */
    var maxConcurrentDownloads: Int = 3

    /**
    Whether to show notification of downloads
     */
    var showNotification: Boolean = true
        get() = field
        /**
         * Outside this class the flag can only be set back to true, through resetShowNotification.
         */
        private set(value) {
            field = value
        }

    fun resetShowNotification() {
        showNotification = true
    }

    var showNotificationCompleted: Boolean = false

    var showNotificationFailed: Boolean = true

    var enableVibration: Boolean = true

    var enableLight: Boolean = true

    /**
    Whether to sync gallery
     */
    var syncGallery: Boolean = true

    /// Only allows downloads when wifi is enabled.
    var useWifiOnly: Boolean = false

    var ringtoneComplete: String? = null

    var ringtoneFail: String? = null

}
