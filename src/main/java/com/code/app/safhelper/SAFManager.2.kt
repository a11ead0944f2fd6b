/*
 * Connects file paths to the Storage Access Framework. It asks the user for folder-tree or legacy
 * write permission, turns paths into document or file URIs, and uses those URIs to create, copy,
 * move, delete and measure files. A permission flow begins with requestFolderAccess or
 * requestStoragePermission. Either one stores the callbacks, `request` and `requestPath`. Next,
 * checkPermission either reports at once or shows a dialog or picker. Android then delivers the
 * result to onActivityResult, which runs checkPermission again with fromActivityResult set. That
 * second run calls notify, which fires and clears the callbacks. Paths inside the app's own
 * /Android/data/<package> folder use plain java.io.File. Other paths go through the SafPathHelper
 * returned by getStorageInfo.
 */
package com.code.app.safhelper

import timber.log.Timber

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.storage.StorageManager
import android.system.Os
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.code.app.safhelper.utils.PostGrantTask
import com.code.app.safhelper.utils.SafPathHelper
import com.code.app.safhelper.utils.UriOutputStream
import com.code.app.safhelper.utils.getExternalCacheRoots
import com.code.app.safhelper.utils.getPathFromUri
import com.code.app.safhelper.utils.getSortedPersistedPermissions
import com.code.app.safhelper.utils.parseTreeUri
import com.code.app.safhelper.utils.startsWithPath
import com.code.app.safhelper.utils.toAbsolutePath

import instadownload.advanceddownloader.com.R

import java.io.File
import java.io.IOException

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okio.buffer
import okio.sink
import okio.source

/**
 * Storage implementation backed by SAF; appContext is used by getFreeSpace and fileExists, which
 * receive no Context of their own.
 */
class SAFManager(val appContext: Context) : Storage {

    /**
     * Pending helper for the current permission flow. When it is null, checkPermission looks it up
     * from requestPath.
     */
    var request: SafPathHelper? = null
    /**
     * Both request methods assign this before checkPermission or showPermissionDialog read it.
     * Reading it before the first assignment throws UninitializedPropertyAccessException.
     */
    lateinit var requestPath: String
    /**
     * The three callbacks are one-shot: notify and close set them back to null, so each flow
     * reports at most once.
     */
    var onResult: ((Boolean) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onPathSelected: ((String) -> Unit)? = null

    /**
     * Returns true when the result belonged to a flow started here, and false otherwise so the
     * caller can route it elsewhere.
     */
    override fun onActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Result of the legacy storage permission request
        if (requestCode == 3930) {
            // Sets fromActivityResult to true, so a denied or still-missing permission reports
            // false instead of asking again.
            checkPermission(activity, true)
            return true
        }

        var processed = false
        // With no pending request there is no request code to match.
        val request = request ?: return false
        if (requestCode == request.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val treeUri = data?.data
                activity.grantUriPermission(activity.packageName, treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.contentResolver.takePersistableUriPermission(treeUri!!, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val context = request.context
                // Folder picks (code 10002, set by requestFolderAccess) and requests without a
                // base path work out their root path here. Other requests let the helper resolve
                // its own permission.
                if (request.requestCode == 10002 || request.basePath.isEmpty()) {
                    var persistedUriPermission: UriPermission? = null
                    var access: String? = null

                    val persistedPermissions = getSortedPersistedPermissions(context)
                    // Only the first permission granted for the selected tree is considered
                    for (uriPermission in persistedPermissions) {
                        // Only a persisted grant whose URI equals the picked tree URI is used.
                        // Other grants are skipped.
                        if (uriPermission.uri != treeUri) continue

                        val roots = parseTreeUri(uriPermission).first
                        val uri = DocumentFile.fromTreeUri(context, uriPermission.uri)!!.uri
                        val rootAccess = getPathFromUri(context, uri)

                        // Both conditions must hold. If either fails, rootDocumentPath and
                        // persistedPermission stay null, and notify then passes "" to
                        // onPathSelected.
                        if (roots.isNotEmpty() && !rootAccess.isNullOrEmpty()) {
                            access = toAbsolutePath(rootAccess)
                            persistedUriPermission = uriPermission
                        }
                        break
                    }

                    request.rootDocumentPath = access
                    request.persistedPermission = persistedUriPermission
                } else {
                    request.resolvePermission()
                }

                // PostGrantTask runs on a new background thread, so this method returns without
                // waiting for it.
                thread(block = PostGrantTask(context))
            }

            // Also set when the user cancels, so checkPermission still runs and reports false for
            // a request that cannot write.
            processed = true
        }

        if (processed) {
            checkPermission(activity, true)
            return true
        }

        return false
    }

    /**
     * requestPath is set to "" and the request code to 10002, which makes showPermissionDialog
     * leave out the path line. With forAnyDocument false the tree picker opens directly; otherwise
     * the explanatory dialog is shown first.
     */
    override fun requestFolderAccess(activity: FragmentActivity, filePath: String?, forAnyDocument: Boolean, selectCb: (String) -> Unit) {
        onPathSelected = selectCb
        requestPath = ""

        val context = activity.applicationContext
        request = SafPathHelper(context, requestPath, 10002)

        if (!forAnyDocument) {
            openPicker(activity, filePath)
        } else {
            requestFileAccess(activity, filePath ?: requestPath)
        }
    }

    /**
     * Setting request to null makes checkPermission look up the storage helper for storagePath
     * afresh.
     */
    override fun requestStoragePermission(activity: FragmentActivity, storagePath: String, cb: (() -> Unit)?, resultCb: (Boolean) -> Unit) {
        onResult = resultCb
        onCancel = cb
        requestPath = storagePath
        request = null
        checkPermission(activity, false)
    }

    @Throws(IOException::class)
    override fun createDocument(context: Context, filePath: String, size: Long?): UriOutputStream? {
        // The app's own external folder is matched as a case-insensitive substring and written
        // through a file URI without SAF.
        if (filePath.contains("/Android/data/${context.packageName}", true)) {
            val uri = Uri.fromFile(File(filePath))
            return UriOutputStream(context, uri)
        }

        // Reuses the URI of an existing document; if there is none, getDocumentUri creates the
        // file.
        val uri = getUri(context, filePath, true) ?: getDocumentUri(context, filePath)
        return uri?.let { UriOutputStream(context, it) }
    }

    @Throws(IOException::class)
    override fun copyFile(context: Context, sourceFile: File, targetFile: File): Boolean {
        // A plain rename is tried first. SAF is used only when the source is missing or the rename
        // fails.
        if (sourceFile.exists()) {
            val renamed = sourceFile.renameTo(targetFile)
            if (renamed) return true
        }

        val parent = getStorageInfo(context, targetFile.absolutePath) ?: return false
        if (!parent.canWrite()) return false

        // The document is looked up by the source path through the helper for the target's
        // storage.
        val df = parent.findDocumentFile(sourceFile.absolutePath) ?: return false
        return if (df.exists()) {
            // When the parent folder is the same, the document is renamed in place. Otherwise
            // copyFileOrDir copies it and then deletes the source.
            if (sourceFile.parent == targetFile.parent) {
                df.renameTo(targetFile.name)
            } else {
                copyFileOrDir(context, sourceFile, targetFile)
            }
        } else {
            false
        }
    }

    /**
     * This is a move, not a copy: copyFileOrDir deletes the source after a fully successful copy.
     */
    @Throws(IOException::class)
    override fun moveFile(sourcePath: String, targetPath: String, context: Context): Boolean {
        val oldFile = File(sourcePath)
        val newFile = File(targetPath)
        return copyFileOrDir(context, oldFile, newFile)
    }

    /**
     * Returns null when nothing can be resolved. For app-folder paths, or when no helper exists,
     * only an existing file yields a file URI.
     */
    override fun getUri(context: Context, filePath: String, forWrite: Boolean): Uri? {
        var result: Uri? = null
        val storage = getStorageInfo(context, filePath)
        if (!filePath.contains("/Android/data/${context.packageName}", true) && storage != null) {
            if (forWrite) {
                val df = storage.findDocumentFile(filePath)
                if (df != null) result = df.uri
            } else {
                val uriPermission = storage.persistedPermission
                if (uriPermission != null) {
                    var rootPath: String? = storage.rootDocumentPath
                    if (rootPath == null) {
                        rootPath = getPathFromUri(context, uriPermission.uri)
                        if (rootPath == null) rootPath = ""
                    }

                    // The relative path is the file path with the root removed, made to start with
                    // "/" and with any trailing "/" dropped. For example, with root "/storage/X",
                    // "/storage/X/Music/" becomes "/Music", and "/storage/X/" becomes "".
                    val base: DocumentFile? = if (startsWithPath(filePath, rootPath)) {
                        var access = filePath.replace(rootPath, "")
                        try {
                            if (!access.startsWith("/")) access = "/$access"

                            access = if (access.endsWith("/")) {
                                if (access.length != 1) access.substring(0, access.length - 1) else ""
                            } else {
                                access
                            }

                            // Builds the document uri from the tree uri and the relative path
                            val treeUri = DocumentFile.fromTreeUri(context, uriPermission.uri)?.uri
                            // Appends the encoded relative path (Uri.encode turns "/" into %2F) to
                            // the tree URI string and rebuilds a DocumentFile from the result.
                            treeUri?.toString()?.let { DocumentFile.fromTreeUri(context, Uri.parse(it + Uri.encode(access))) }
                        } catch (t: Throwable) {
                            Timber.e(t)
                            null
                        }
                    } else {
                        null
                    }

                    if (base != null) {
                        result = base.uri
                    }
                }

                // If the persisted-permission route found nothing, the helper's own lookup is
                // tried.
                if (result == null) {
                    val df = storage.findDocumentFile(filePath)
                    if (df != null) result = df.uri
                }
            }
        } else {
            val f = File(filePath)
            if (f.exists()) result = Uri.fromFile(File(filePath))
        }
        return result
    }

    @Throws(IOException::class)
    override fun getDocumentUri(context: Context, filePath: String): Uri? {
        val info = getStorageInfo(context, filePath)
        return if (!filePath.contains("/Android/data/${context.packageName}", true) && info != null && info.canWrite()) {
            // Goes through SAF only outside the app folder and only when the helper can write.
            // Otherwise a plain file is created, together with any missing parent folders.
            info.createFile(filePath, true)
        } else {
            val f = File(filePath)
            val parent = f.parentFile
            if (parent != null && !parent.exists()) f.parentFile?.mkdirs()
            if (!f.exists()) f.createNewFile()
            Uri.fromFile(f)
        }
    }

    /**
     * canWriteFile tests access by deleting, so calling this on an existing path removes that file
     * or folder.
     */
    override fun canAccess(context: Context, filePath: String): Boolean = canWriteFile(context, File(filePath))

    @Throws(IOException::class)
    override fun hasFolderAccess(context: Context, folder: File): Boolean {
        if (!folder.exists()) {
            val created = folder.mkdirs()
            if (!created) {
                val info = getStorageInfo(context, folder.absolutePath)
                if (info == null) return false
                if (!info.canWrite()) return false
                val dirCreated = info.createDirectories(folder.absolutePath)
                if (!dirCreated) return false
            }
        }
        return true
    }

    /**
     * Only checks that a storage helper exists for the path; its canWrite is not consulted.
     */
    override fun hasWriteAccess(activity: FragmentActivity, file: File): Boolean = getStorageInfo(activity, file.absolutePath) != null

    @Throws(IOException::class)
    override fun isFolderAccessible(context: Context, folder: String): Boolean = hasFolderAccess(context, File(folder))

    @Throws(IOException::class)
    override fun getFreeSpace(filePath: String): Long {
        var size: Long = -1L
        var error: Throwable? = null
        try {
            val statFs = StatFs(filePath)
            size = statFs.availableBytes
        } catch (e: Exception) {
            error = e
            Timber.d(e)
        }

        // Each external cache dir is split on "/Android/data/<package>" to get its volume root.
        // For example, "/storage/X/Android/data/<package>/cache" gives "/storage/X". A path under
        // that root is measured through the cache dir.
        if (size < 0) {
            val prefix = "/Android/data/${appContext.packageName}"
            val paths = appContext.externalCacheDirs
            for (externalDir in paths) {
                if (externalDir != null) {
                    val mounted = externalDir.absolutePath
                    val parts = mounted.split(prefix)
                    if (parts.size > 1 && filePath.startsWith(parts.first())) {
                        try {
                            val statFs = StatFs(mounted)
                            size = statFs.availableBytes
                        } catch (e: Exception) {
                            error = e
                            Timber.d(e)
                        }
                        break
                    }
                }
            }
        }

        // Last resort: opens the document and asks the file system through fstatvfs. Free bytes
        // are f_bavail blocks times f_frsize, for example 1000 × 4096 = 4,096,000.
        if (size < 0) {
            var descriptor: ParcelFileDescriptor? = null
            try {
                val uri = getUri(appContext, filePath, true) ?: throw IOException("Could not find $filePath")
                descriptor = appContext.contentResolver.openFileDescriptor(uri, "r")
                val stats = Os.fstatvfs(descriptor!!.fileDescriptor)
                size = stats.f_bavail * stats.f_frsize
            } catch (t: Throwable) {
                error = t
                Timber.e(t)
            } finally {
                try {
                    // The descriptor is closed in every case, and a failure while closing is only
                    // logged.
                    descriptor?.close()
                } catch (t: Throwable) {
                    Timber.d(t)
                }
            }
        }

        if (size < 0) throw error ?: IOException("Could not get free space")
        return size
    }

    /**
     * File.length returns 0 for a missing file, so 0 does not prove the file exists.
     */
    override fun getFileSize(filePath: String): Long = File(filePath).length()

    /**
     * Write access counts as proven only by a successful delete: first through File, then through
     * the SAF document. Either way the file is gone afterwards.
     */
    override fun canWriteFile(context: Context, file: File): Boolean {
        if (file.isFile && file.delete()) return true
        if (file.isDirectory) {
            if (file.deleteRecursively()) return true
        }

        val parent = getStorageInfo(context, file.absolutePath)
        if (parent == null) return false
        if (!parent.canWrite()) return false

        val df = parent.findDocumentFile(file.absolutePath)
        val deleted = df != null && df.delete()
        return deleted
    }

    /**
     * A SAF helper decides through canWrite. Without one, API 23 and above checks the runtime
     * permission, and older APIs grant it at install.
     */
    override fun hasPermission(context: Context, filePath: String): Boolean {
        val info = getStorageInfo(context.applicationContext, filePath)
        return if (info != null) {
            info.canWrite()
        } else if (Build.VERSION.SDK_INT >= 23) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    override fun getStorageInfo(context: Context, dir: String): SafPathHelper? = super.getStorageInfo(context, dir)

    /**
     * content: URIs count as existing if a stream can be opened; any error gives false. Paths are
     * checked on disk first, then through a writable SAF helper.
     */
    override fun fileExists(filePath: String): Boolean {
        if (filePath.startsWith("content")) {
            return try {
                appContext.contentResolver.openInputStream(Uri.parse(filePath))?.close()
                true
            } catch (t: Throwable) {
                Timber.e(t)
                false
            }
        }
        if (File(filePath).exists()) return true

        val info = getStorageInfo(appContext, filePath)
        if (info != null && info.canWrite()) {
            val df = info.findDocumentFile(filePath)
            if (df != null && df.exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Drops the pending request and callbacks, so a later activity result is not matched and no
     * callback fires.
     */
    override fun close() {
        request = null
        onResult = null
        onCancel = null
        onPathSelected = null
    }

    /**
     * Both callbacks fire if set, with "" passed when no root path was resolved. `request` is
     * kept, but the callbacks are cleared.
     */
    fun notify(result: Boolean) {
        onResult?.invoke(result)
        onPathSelected?.invoke(request?.rootDocumentPath ?: "")

        onResult = null
        onCancel = null
        onPathSelected = null
    }

    /**
     * The storage helper is looked up on the IO dispatcher; the decision and any UI run back in
     * lifecycleScope after withContext returns.
     */
    fun checkPermission(activity: FragmentActivity, fromActivityResult: Boolean) {
        activity.lifecycleScope.launch {
            val storage = withContext(Dispatchers.IO) {
                if (request == null) {
                    // Looked up only when no request is pending, so the helper set by
                    // requestFolderAccess or onActivityResult is kept.
                    request = getStorageInfo(activity.applicationContext, requestPath)
                }
                request != null
            }

            if (storage) {
                if (request?.canWrite() == true) {
                    notify(true)
                } else if (fromActivityResult) {
                    notify(false)
                } else {
                    requestFileAccess(activity, requestPath)
                }
            } else if (Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                notify(true)
            } else if (fromActivityResult) {
                notify(false)
            } else {
                // Request code 3930 matches the first branch of onActivityResult.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3930)
            }
        }
    }

    @Throws(IOException::class)
    fun copyFileOrDir(context: Context, source: File, target: File): Boolean {
        val targetPath = target.absolutePath
        val dstStorage = getStorageInfo(context, targetPath)
        val targetParent = target.absolutePath
        val dstParentStorage = getStorageInfo(context, targetParent)

        var success: Boolean
        // Directories are walked bottom-up and each path is remapped by replacing the source
        // prefix. For example, with source /a/b and target /c/d, /a/b/x.txt becomes /c/d/x.txt. A
        // failing entry does not stop the walk; the results are combined with AND.
        if (!source.isFile) {
            val srcDir = source.absolutePath
            val dstDir = target.absolutePath

            success = true
            val files = source.walkBottomUp()
            for (file in files) {
                val newPath = file.absolutePath.replace(srcDir, dstDir)
                val newFile = File(newPath)
                val currentSuccess = if (file.isDirectory) {
                    hasFolderAccess(context, newFile)
                } else {
                    // Makes sure the target's parent folder exists before the file is copied into
                    // it.
                    newFile.parentFile?.let { hasFolderAccess(context, it) }
                    copySingleFile(context, file, newFile)
                }
                success = currentSuccess && success
            }
        } else {
            success = copySingleFile(context, source, target)
        }

        // The source is deleted only after everything was copied. The return value then depends on
        // whether that delete succeeded.
        return if (success) canWriteFile(context, source) else false
    }

    @Throws(IOException::class)
    fun copySingleFile(context: Context, src: File, dst: File): Boolean {
        val dstStorage = getStorageInfo(context, dst.absolutePath)
        val output = if (dstStorage != null && dstStorage.canWrite()) {
            val newUri = dstStorage.createFile(dst.absolutePath, false)
            val st = newUri?.let { dstStorage.context.contentResolver.openOutputStream(it) }
            if (st != null) {
                st.sink().buffer()
            } else null
        } else null

        return if (output != null) {
            // use() closes both streams. Success also requires the target to be visible as a File
            // afterwards.
            val written = output.use { out -> src.source().use { input -> out.writeAll(input) } }
            // written is a byte count, so an empty source still counts as copied.
            written >= 0 && dst.exists()
        } else {
            false
        }
    }

    /**
     * On TV devices with API 24–28, asks for the whole storage volume through
     * StorageVolume.createAccessIntent and falls back to the tree picker if no activity handles
     * it. Every other case shows the explanatory dialog. If no volume is found, nothing is shown.
     */
    fun requestFileAccess(activity: FragmentActivity, forPath: String) {
        if (SafManager.isTelevision(activity)) {
            if (Build.VERSION.SDK_INT >= 29) {
                showPermissionDialog(activity, forPath)
            } else if (Build.VERSION.SDK_INT >= 24) {
                val file = File(forPath)
                val storageManager = activity.getSystemService("storage") as StorageManager
                val volume = storageManager.getStorageVolume(file)
                if (volume != null) {
                    try {
                        val intent = volume.createAccessIntent(null)
                        if (intent != null) ActivityCompat.startActivityForResult(activity, intent, 3929, null)
                    } catch (e: ActivityNotFoundException) {
                        openPicker(activity, forPath)
                    } catch (e: Throwable) {
                        Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_LONG).show()
                        Timber.d(e)
                    }
                }
            } else {
                showPermissionDialog(activity, forPath)
            }
        } else {
            showPermissionDialog(activity, forPath)
        }
    }

    fun showPermissionDialog(activity: FragmentActivity, forPath: String) {
        var title = ""
        val req = request
        // Folder requests (code 10002) leave out the path line. Other requests show the folder of
        // requestPath, with its volume prefix replaced by a readable label.
        if (req == null || req.requestCode != 10002) {
            val file = File(requestPath)
            title = if (file.isDirectory) file.absolutePath else file.parent ?: ""

            val mountedVolumes = getExternalCacheRoots(activity)
            val internalPath = Environment.getExternalStorageDirectory().absolutePath
            title = when {
                title.startsWith(internalPath) -> {
                    val internal = activity.getString(R.string.title_internal_storage)
                    title.replace(internalPath, internal)
                }
                else -> {
                    val external = activity.getString(R.string.title_sdcard)
                    var replaced = title
                    for (path in mountedVolumes) {
                        // When several mounted roots match, the last match in the list decides the
                        // label.
                        if (title.startsWith(path)) replaced = title.replace(path, external)
                    }
                    replaced
                }
            }

            title = activity.getString(R.string.message_writing_to, title)
        }

        val builder = AlertDialog.Builder(activity, R.style.AppTheme_Alert)
        builder.setTitle(R.string.title_dialog_external_file_permission)
        val message = "${activity.getString(R.string.message_dialog_external_file_permission)}\n\n$title"
        builder.setMessage(message)
        builder.setCancelable(false)

        // These builder listeners are replaced after show(), so a tap does not dismiss the dialog
        // automatically. Closing it is left to the replacement listeners, which receive the
        // dialog.
        builder.setPositiveButton(R.string.btn_select, EmptyDialogClickListener())
            .setNegativeButton(R.string.btn_cancel, NoOpIndexedClickListener(0))

        // The neutral usage button exists only on non-TV devices, and its listener is attached
        // under the same check.
        if (!SafManager.isTelevision(activity)) {
            builder.setNeutralButton(R.string.btn_usage, EmptyDialogClickListener())
        }

        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(PermissionDialogClickListener(this, activity, forPath, dialog))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener(DismissClickListener(this, dialog))
        if (!SafManager.isTelevision(activity)) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener(ActionClickListener(activity, 0))
        }
    }

    /**
     * Does nothing while no request is pending. Errors are shown as a toast, with a specific
     * message when no activity can handle the picker intent.
     */
    fun openPicker(activity: Activity, dir: String?) {
        try {
            request?.launchTreePicker(activity, dir)
        } catch (t: Throwable) {
            if (t is ActivityNotFoundException) {
                Toast.makeText(activity, R.string.error_no_permission_activity_handler, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_LONG).show()
            }
            Timber.d(t)
        }
    }
}
