/*
 * Adapts a FileInfoCallback to a Kotlin function type with a nullable FileInfo and a nullable
 * Throwable, and forwards both arguments unchanged.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.manager.FileInfoCallback
import com.code.app.downloader.model.FileInfo

internal class FileInfoCallbackAdapter(private val callback: FileInfoCallback) : (FileInfo?, Throwable?) -> Unit {
  override fun invoke(info: FileInfo?, error: Throwable?) {
    callback.invoke(info, error)
  }
}
