/*
 * Builds the path of the file named "file_" plus the download id under the first non-null external
 * "downloads" directory of the app, and returns what the storage helper's canWriteFile reports for
 * that file.
 */
package com.code.app.downloader.hls

import android.os.Environment
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafStorage
import instadownload.advanceddownloader.com.R
import java.io.File

class CleanDownloadCacheCoroutine(private val manager: DownloadManager2, private val downloadId: Int) {

  suspend operator fun invoke(): Boolean {
    return manager.context.run {
      val dirs = getExternalFilesDirs("downloads")
      var rootDir = dirs.filterNotNull().firstOrNull()
      if (rootDir == null) {
        // Used only when every directory returned above is null; the fallback is a folder named
        // after the app string under shared external storage.
        rootDir = Environment.getExternalStorageDirectory().run { File(this, getString(R.string.app_name)) }
      }
      val file = File(rootDir, "file_$downloadId")
      return@run (SafManager.getStorage(manager.context) as SafStorage).canWriteFile(manager.context, file)
    }
  }

}
