/*
 * Receives one download update together with a summary passed as Serializable.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.io.Serializable

interface UpdateListener {
    fun onUpdate(update: DownloadUpdate, summary: Serializable)
}
