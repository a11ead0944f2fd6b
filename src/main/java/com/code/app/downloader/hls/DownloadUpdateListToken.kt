/*
 * Gives Gson the full generic type for reading a list of DownloadUpdate.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadUpdate
import com.google.gson.reflect.TypeToken

class DownloadUpdateListToken : TypeToken<List<DownloadUpdate>>()
