/*
 * Describes file access for a storage backend: permission requests and checks, free space and size
 * queries, document creation, copy and move, and URI lookup for paths. Results of picker flows
 * arrive through onActivityResult together with the activity's request and result codes.
 * getStorageInfo is the only member with a body, building a SafPathHelper for the folder that
 * holds a path.
 */
package com.code.app.safhelper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.code.app.safhelper.utils.SafPathHelper
import com.code.app.safhelper.utils.UriOutputStream
import java.io.File
import java.io.IOException

interface Storage {

    // A path pointing to a file is resolved to its parent folder.
    fun getStorageInfo(context: Context, filePath: String): SafPathHelper? {
        val targetPath = File(filePath)
        var storagePath: String? = filePath
        // isFile is false for a folder or a path that does not exist, so those pass through
        // unchanged; "/sdcard/a.mp4" existing as a file becomes "/sdcard". A file with no parent
        // component gives null.
        if (targetPath.isFile) {
            storagePath = targetPath.parent
        }
        return if (storagePath != null) {
            SafPathHelper(context.applicationContext, storagePath, 3929)
        } else {
            null
        }
    }

    fun requestStoragePermission(
        activity: FragmentActivity,
        storagePath: String,
        onCancel: (() -> Unit)?,
        callback: (Boolean) -> Unit
    )

    /**
     * path defaults to null and showRationale to true, so the shortest call passes only the
     * activity and the result callback.
     */
    fun requestFolderAccess(
        activity: FragmentActivity,
        path: String? = null,
        showRationale: Boolean = true,
        onResult: (String) -> Unit
    )

    @Throws(IOException::class)
    fun hasFolderAccess(context: Context, folder: File): Boolean

    fun hasWriteAccess(activity: FragmentActivity, file: File): Boolean

    fun canWriteFile(context: Context, file: File): Boolean

    fun canAccess(context: Context, filePath: String): Boolean


    @Throws(IOException::class)
    fun getFreeSpace(filePath: String): Long

    fun getFileSize(filePath: String): Long

    fun hasPermission(context: Context, filePath: String): Boolean

    @Throws(IOException::class)
    fun isFolderAccessible(context: Context, folder: String): Boolean

    @Throws(IOException::class)
    fun createDocument(
        context: Context,
        filePath: String,
        size: Long? = null
    ): UriOutputStream?


    @Throws(IOException::class)
    fun copyFile(context: Context, sourceFile: File, targetFile: File): Boolean

    @Throws(IOException::class)
    fun moveFile(sourcePath: String, targetPath: String, context: Context): Boolean

    @Throws(IOException::class)
    fun getDocumentUri(context: Context, path: String): Uri?

    fun getUri(context: Context, filePath: String, isFile: Boolean): Uri?

    fun close()

    fun fileExists(filePath: String): Boolean

    fun onActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
