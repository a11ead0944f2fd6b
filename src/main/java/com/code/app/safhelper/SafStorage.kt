/*
 * Wraps whichever Storage is chosen and forwards every call to it. setStoragePath picks the first
 * provider in SafManager.providers whose isSupported returns true, otherwise a SAFManager on the
 * application context, and closes the previous choice if it differs. Selection happens in initWith
 * and again at each requestStoragePermission, so the delegate can change between permission
 * requests. Every other method goes through getDelegate and throws IllegalStateException until one
 * of those two has run.
 */
package com.code.app.safhelper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.code.app.safhelper.utils.UriOutputStream
import java.io.File
import java.io.IOException

class SafStorage(private val context: Context) : Storage {

    /**
     * Null until the first selection; after that only setStoragePath replaces it, and close does
     * not clear it.
     */
    private var delegate: Storage? = null

    private fun getDelegate(): Storage {
        return delegate ?: throw IllegalStateException(
            "You need to initialize SAM first. " +
                    "Call 'initWith' or 'initWithPermissionRequest' to init."
        )

    }

    private fun setStoragePath(rootPath: String) {
        var storage: Storage? = null
        // List order decides priority: with two supported providers, the earlier one wins and the
        // later one's isSupported is not even called.
        for (provider in SafManager.providers) {
            if (provider.isSupported()) {
                storage = provider.createStorage()
                break
            }
        }
        if (storage == null) {
            storage = SAFManager(context.applicationContext)
        }
        // Compares by equals, so a provider that returns the same instance again keeps it open
        // instead of closing it under its callers.
        if (storage != delegate) delegate?.close()
        delegate = storage
    }

    fun initWith(context: Context, storagePath: String) {
        setStoragePath(storagePath)
    }

    override fun requestStoragePermission(
        activity: FragmentActivity,
        storagePath: String,
        onCancel: (() -> Unit)?,
        callback: (Boolean) -> Unit
    ) {
        // Re-selects first, so a previously chosen delegate may be closed before the request is
        // forwarded to the new one.
        setStoragePath(storagePath)
        getDelegate().requestStoragePermission(activity, storagePath, onCancel, callback)
    }

    override fun requestFolderAccess(
        activity: FragmentActivity,
        path: String?,
        showRationale: Boolean,
        onResult: (String) -> Unit
    ) {
        getDelegate().requestFolderAccess(activity, path, showRationale, onResult)
    }

    override fun hasPermission(context: Context, filePath: String): Boolean {
        return getDelegate().hasPermission(context, filePath)
    }

    override fun isFolderAccessible(context: Context, folder: String): Boolean {
        return getDelegate().isFolderAccessible(context, folder)
    }

    override fun hasWriteAccess(activity: FragmentActivity, file: File): Boolean {
        return getDelegate().hasWriteAccess(activity, file)
    }

    override fun canWriteFile(context: Context, file: File): Boolean {
        // Goes through this class's canAccess with the absolute path, so the delegate's canAccess
        // answers rather than its canWriteFile.
        return canAccess(context, file.absolutePath)
    }

    override fun hasFolderAccess(context: Context, folder: File): Boolean {
        // Likewise routes to the delegate's isFolderAccessible with the folder's absolute path
        // instead of its hasFolderAccess.
        return isFolderAccessible(context, folder.absolutePath)
    }

    @Throws(IOException::class)
    override fun getDocumentUri(context: Context, path: String): Uri? {
        return getDelegate().getDocumentUri(context, path)
    }

    @Throws(IOException::class)
    override fun moveFile(
        sourcePath: String,
        targetPath: String,
        context: Context
    ): Boolean {
        return getDelegate().moveFile(sourcePath, targetPath, context)
    }

    override fun close() {
        // Before any selection this throws IllegalStateException rather than doing nothing.
        getDelegate().close()
    }

    override fun getFreeSpace(filePath: String): Long {
        return getDelegate().getFreeSpace(filePath)
    }

    override fun getFileSize(filePath: String): Long {
        return getDelegate().getFileSize(filePath)
    }

    override fun onActivityResult(
        activity: FragmentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        return getDelegate().onActivityResult(activity, requestCode, resultCode, data)
    }

    @Throws(IOException::class)
    override fun copyFile(context: Context, sourceFile: File, targetFile: File): Boolean {
        return getDelegate().copyFile(context, sourceFile, targetFile)
    }

    @Throws(IOException::class)
    override fun createDocument(
        context: Context,
        filePath: String,
        size: Long?
    ): UriOutputStream? {
        return getDelegate().createDocument(context, filePath, size)
    }

    override fun getUri(context: Context, filePath: String, isFile: Boolean): Uri? {
        return getDelegate().getUri(context, filePath, isFile)
    }

    override fun canAccess(context: Context, filePath: String): Boolean {
        return getDelegate().canAccess(context, filePath)
    }

    override fun fileExists(filePath: String): Boolean {
        return getDelegate().fileExists(filePath)
    }
}
