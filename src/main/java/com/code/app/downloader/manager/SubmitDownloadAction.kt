/*
 * Decides where one download is saved, registers it with the manager as ADDED, then hands it
 * either to the HLS downloader or to the Fetch queue. submit() first settles a file name from
 * downloadData's existing file or the remote name. It then settles a save path: the existing path,
 * or base folder / app name / optional group folder, which must pass the storage helper's
 * existence check or ERROR is dispatched. HLS items get an mp4 output record in the HLS
 * downloader's entityQueue and a launched save coroutine. Other items get a free file name, a
 * document Uri and an enqueued Fetch Request. downloadUpdate and downloadData are changed in place
 * along the way.
 */
package com.code.app.downloader.manager

import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.code.app.downloader.hls.CommitSaveDownloadsCoroutine
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.utils.getExternalCacheRoots
import com.code.app.safhelper.utils.getPathFromUri
import com.code.app.safhelper.utils.getSortedPersistedPermissions
import app.downloader.client.getFileExtension
import app.downloader.client.nextAvailableName
import app.downloader.client.sanitizeFileName
import com.code.app.downloader.model.DownloadData.CREATOR.FIELD_CREATED_AT
import com.tonyodev.fetch2.MutableExtras as RequestExtras
import com.tonyodev.fetch2.NetworkType as DownloadNetworkType
import com.tonyodev.fetch2.Priority as DownloadPriority
import com.tonyodev.fetch2.Request as DownloadRequest
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the inputs for one submission; remoteFileName is a var because submit() replaces it with
 * the settled, possibly renamed, file name.
 */
class SubmitDownloadAction(
    private val manager: TotalDownloadManager,
    private val downloadData: DownloadData,
    private var remoteFileName: String,
    private val downloadUpdate: DownloadUpdate,
    private val remoteMimeType: String,
) {


    /**
     * Each failure path dispatches ERROR and returns early. The returns inside apply and
     * synchronized are non-local because both are inline, so they leave submit() itself. Storage
     * checks run on Dispatchers.IO.
     */
    suspend fun submit() {
        val context = manager.context
        val saf = SafManager.getStorage(context)
        // Null when downloadData has no file yet, which later forces a fresh save path to be
        // built.
        val fileName: String? =
            if (downloadData.downloadFile.isNotEmpty()) File(downloadData.downloadFile).name else null
        // Example: downloadFile "/x/clip" and remote "video.mp4"; "clip" has no extension, so if
        // getFileExtension yields "mp4" the result is "clip.mp4". The suffix is only added when
        // ".mp4" does not already occur anywhere in the sanitized name.
        remoteFileName = if (!fileName.isNullOrEmpty()) {
            val fileNameExt = File(fileName).extension
            if (fileNameExt.isEmpty()) {
                val fileExt = getFileExtension(remoteFileName)
                val normalizedName = sanitizeFileName(fileName)
                if (normalizedName.indexOf(".$fileExt") == -1) "$normalizedName.$fileExt"
                else normalizedName
            } else {
                fileName
            }
        } else {
            remoteFileName
        }
        // Keeps the existing folder and swaps in the settled name, e.g. "/x/clip" becomes
        // "/x/clip.mp4"; replace() acts on every occurrence of the old name in the path.
        var saveFilePath = if (fileName != null) {
            downloadData.downloadFile.replace(fileName, remoteFileName)
        } else {
            ""
        }
        // Only reached when downloadData had no file, so the location is built from config and the
        // app name.
        if (saveFilePath.isEmpty()) {

            // The group title becomes a sanitized subfolder; null or empty titles give no
            // subfolder.
            val downloadFolder =
                downloadUpdate.downloadGroupTitle.takeIf {
                    !it.isNullOrEmpty()
                }?.let { sanitizeFileName(it) }
            // Resolve the base download directory (custom folder or public Downloads)
            val baseDownloadPath = manager.config.downloadLocation.ifEmpty {
                // Fallback order: the public Downloads directory if it exists, else the
                // app-specific external Downloads dir, else the external storage root.
                val publicDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                if (publicDir.exists()) {
                    publicDir
                } else {
                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: Environment.getExternalStorageDirectory()
                }.absolutePath
            }
            // Use the app's own name as the download subfolder, falling back to a fixed name.
            val appNameResId = try {
                val pkg = context.packageName
                // getIdentifier returns 0 for a missing resource; a thrown exception also maps to
                // 0, so both cases end in the fixed name below.
                context.resources.getIdentifier("app_name", "string", pkg)
            } catch (e: Exception) {
                Timber.d(e)
                0
            }
            val appName: String =
                (if (appNameResId != 0) context.getString(appNameResId) else null) ?: "Downloader"

            // Example: base "/storage/emulated/0/Download", appName "Downloader", group "Trip"
            // gives "/storage/emulated/0/Download/Downloader/Trip".
            val appDownloadFolder = if (downloadFolder != null) {
                File(File(baseDownloadPath, appName), downloadFolder)
            } else {
                File(baseDownloadPath, appName)
            }
            withContext(Dispatchers.IO) {
                // When the folder is not found, hasFolderAccess is called; its result is ignored,
                // and the existence check that follows decides.
                val androidFileSystem = !saf.fileExists(appDownloadFolder.absolutePath)
                if (androidFileSystem) {
                    saf.hasFolderAccess(context, appDownloadFolder)
                }
            }
            val dstFileSystem = withContext(Dispatchers.IO) {
                saf.fileExists(appDownloadFolder.absolutePath)
            }
            // Only folders the storage helper finds may proceed. Otherwise
            // ERROR is dispatched before anything is queued.
            if (!dstFileSystem) {
                downloadUpdate.error = Exception(
                    context.getString(R.string.error_download_location_error),
                )
                manager.dispatchStatus(
                    DownloadStatus.ERROR,
                    downloadUpdate
                )
                return
            }
            saveFilePath = File(
                appDownloadFolder,
                remoteFileName,
            ).absolutePath
        }
        var saveFile = File(saveFilePath)

        // Status, title, path and mime are filled in before the update is queued and ADDED is
        // dispatched; a mime already present is kept.
        downloadUpdate.status = DownloadStatus.ADDED
        downloadUpdate.downloadTitle = remoteFileName
        downloadUpdate.downloadFile = saveFile.absolutePath
        if (downloadUpdate.downloadMimeType.isNullOrEmpty()) {
            downloadUpdate.downloadMimeType = remoteMimeType
        }
        manager.downloadQueue.add(downloadUpdate)
        manager.dispatchStatus(
            DownloadStatus.ADDED,
            downloadUpdate,
        )
        // The URL, the settled name and the mime all feed the HLS test, so a non-HLS URL can still
        // take this branch by name or mime.
        if (TotalDownloadManager.isHlsUrl(
                downloadUpdate.downloadUrl,
                remoteFileName,
                downloadUpdate.downloadMimeType ?: remoteMimeType,
            )
        ) {
            // Shared completion callback: null means success and dispatches QUEUED; a throwable is
            // stored on the update and dispatched as ERROR.
            val hlsDownloadError = { error: Throwable? ->
                if (error == null) {
                    manager.dispatchStatus(
                        DownloadStatus.QUEUED,
                        downloadUpdate,
                    )
                } else {
                    manager.dispatchStatus(
                        DownloadStatus.ERROR,
                        downloadUpdate.apply {
                            this.error = error
                        },
                    )
                    Timber.d(error)
                }
            }
            manager.getHlsDownloader().apply {
                // Locking the HLS downloader keeps output naming, the entityQueue lookup and the
                // insert together for callers that lock the same object.
                synchronized(this) {
                    if (downloadUpdate.downloadUrl.isEmpty()) {
                        hlsDownloadError(
                            IllegalArgumentException(
                                "Download URL is empty",
                            ),
                        )
                        return
                    }
                    val saf = SafManager.getStorage(this.context)
                    val srcFile = File(downloadUpdate.downloadFile)
                    // HLS output is written as an mp4 next to the requested file
                    var hlsOutputFile = File(
                        srcFile.parentFile,
                        if (srcFile.extension.isEmpty()) {
                            "${srcFile.name}.mp4"
                        } else {
                            if (srcFile.extension == "m3u8")
                                srcFile.nameWithoutExtension + ".mp4"
                            else
                                srcFile.name
                        },
                    )
                    // An existing output file is not overwritten: the next free name is taken
                    // instead.
                    if (saf.fileExists(hlsOutputFile.absolutePath)) {
                        hlsOutputFile = File(nextAvailableName(hlsOutputFile.absolutePath))
                    }
                    downloadUpdate.downloadFile = hlsOutputFile.absolutePath
                    downloadUpdate.downloadTitle = hlsOutputFile.name
                    // Mime is recomputed from the output extension and can be null for an
                    // extension MimeTypeMap does not know.
                    downloadUpdate.downloadMimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(hlsOutputFile.extension)
                    // The id comes from hashCode() once path, title and mime are set; entityQueue
                    // records are matched by uid against it.
                    downloadUpdate.downloadId = downloadUpdate.hashCode()

                    val existing = entityQueue.find { it.uid == downloadUpdate.downloadId }
                    // A completed record whose file still exists is not downloaded again; the call
                    // reports success and returns.
                    if (
                        existing != null &&
                        existing.status() == DownloadStatus.COMPLETED &&
                        existing.filePath.isNotEmpty() &&
                        File(existing.filePath).exists()
                    ) {
                        hlsDownloadError(null)
                        return
                    }
                    // An existing record is reused, otherwise a new one is mapped from the update;
                    // only the array form goes to the save coroutine.
                    val downloadEntity =
                        existing ?: downloadMapper.toDownloadRecord(downloadUpdate)
                    val downloadEntities = arrayOf(downloadEntity)
                    getOrCreateTask(downloadEntity, true, true)
                    // New records announce onAdded then onQueued; reused records only onQueued.
                    if (existing == null) {
                        entityQueue.add(downloadEntity)
                        for (listener in listeners) {
                            listener.onAdded(downloadEntity.uid)
                            listener.onQueued(downloadEntity.uid)
                        }
                    } else {
                        for (listener in listeners) {
                            listener.onQueued(
                                downloadEntity.uid,
                            )
                        }
                    }
                    // The save runs in the downloader's scope and is not awaited, so startQueued()
                    // and the QUEUED dispatch do not wait for it.
                    scope.launch {
                        CommitSaveDownloadsCoroutine(
                            this@apply,
                            downloadEntities,
                            null,
                        ).invoke()
                    }
                    startQueued()
                    hlsDownloadError(null)
                }
            }
        } else {
            // Example: if the planned file already exists, nextAvailableName supplies another
            // path, and its name becomes the title.
            withContext(Dispatchers.IO) {
                // A name already taken on disk is replaced by the next free one.
                // remoteFileName follows it so that title and path stay consistent.
                val isDownloadFileFs = saf.fileExists(saveFile.absolutePath)
                if (isDownloadFileFs) {
                    // if there is a conflicting file; use next available file name
                    saveFile = File(nextAvailableName(saveFile.absolutePath))
                    remoteFileName = saveFile.name
                }
            }
            downloadUpdate.downloadTitle = remoteFileName
            downloadUpdate.downloadFile = saveFile.absolutePath
            // downloadData mirrors the final title and path; the media flags are copied from the
            // update and mime is only filled when missing.
            downloadData.apply {
                title = remoteFileName
                downloadFile = saveFile.absolutePath
                isVideo = downloadUpdate.isVideo
                isImage = downloadUpdate.isImage
                if (mimeType.isNullOrEmpty()) {
                    mimeType = remoteMimeType
                }
            }
            // A failed Uri lookup is recorded instead of thrown, so a null Uri and an exception
            // end in the same ERROR path.
            var fileUri: Uri? = null
            var fileUriResolveError: Throwable? = null
            try {
                fileUri = withContext(Dispatchers.IO) {
                    SafManager.getStorage(context)
                        .getDocumentUri(context, saveFile.absolutePath)
                }
            } catch (error: Throwable) {
                fileUriResolveError = error
            }
            if (fileUri == null) {
                // Wraps the earlier error in an IOException listing the storage root, persisted
                // permissions and cache roots. If building that message throws, the earlier error
                // is kept unchanged.
                try {
                    val persistedPerms = getSortedPersistedPermissions(context)
                    val persistedPermsPath =
                        persistedPerms.map { it.uri }.joinToString { it.toString() }
                    fileUriResolveError = IOException(
                        "Could not create file uri for ${saveFile.absolutePath}, perm path: ${
                            saf.getStorageInfo(context, saveFile.absolutePath)?.rootDocumentPath
                        }, granted perms: [$persistedPermsPath], ext paths: [${
                            getExternalCacheRoots(context).joinToString()
                        }]",
                        fileUriResolveError,
                    )
                } catch (error: Throwable) {
                    // noop
                }
                // The user-facing message is the permission error; the detailed IOException
                // travels as its cause.
                downloadUpdate.error = Exception(
                    context.getString(R.string.error_permission_not_granted),
                    fileUriResolveError,
                )
                manager.dispatchStatus(
                    DownloadStatus.ERROR,
                    downloadUpdate
                )
                return
            }
            // When the uri resolves to another path, the data keeps that path and the
            // update keeps the planned save path
            val uriFilePath = getPathFromUri(context, fileUri)
            // A null or empty resolved path, or one equal to the save path, leaves both objects
            // unchanged.
            if (!uriFilePath.isNullOrEmpty() && uriFilePath != saveFile.absolutePath) {
                downloadData.downloadFile = uriFilePath
                downloadUpdate.downloadFile = saveFile.absolutePath
            }
            val downloadId: Int
            run {
                // Fetch writes to the document Uri string, not to the file path; priority is HIGH
                // and Wi-Fi-only follows the manager config.
                val fetchRequestBuilder =
                    DownloadRequest(downloadData.downloadUrl, fileUri.toString()).apply {
                        priority = DownloadPriority.HIGH
                        networkType = if (manager.config.useWifiOnly) DownloadNetworkType.WIFI_ONLY
                        else DownloadNetworkType.ALL
                        // Optional fields are written only when non-null. data_file_folder_path
                        // carries downloadData's path, which may be the Uri-resolved one.
                        val body = RequestExtras().apply {
                            putString("data_uid", downloadData.dataUid)
                            downloadData.title?.let { putString("data_title", it) }
                            downloadData.mimeType?.let { putString("data_mime_type", it) }
                            downloadData.thumb?.let { putString("data_thumb", it) }
                            downloadData.dataGroupUid?.let { putString("data_group_uid", it) }
                            downloadData.dataGroupTitle?.let { putString("data_group_title", it) }
                            downloadData.metadata?.let { putString("data_metadata", it) }
                            downloadData.downloadOriginalUrl?.let {
                                putString(
                                    "data_original_url",
                                    it,
                                )
                            }
                            putString("data_file_folder_path", downloadData.downloadFile)
                            putBoolean("data_is_image", downloadData.isImage)
                            putBoolean("data_is_video", downloadData.isVideo)
                            putLong(FIELD_CREATED_AT, downloadData.createdAt.time)
                        }
                        extras = body
                        // Every stored header is copied onto the request.
                        downloadData.headers?.forEach { (key, value) -> addHeader(key, value) }
                    }
                // The request id and Uri are stored on the update before enqueue, so both
                // callbacks receive an update that already carries them.
                downloadId = fetchRequestBuilder.id
                downloadUpdate.downloadId = downloadId
                downloadUpdate.downloadFileUri = fileUri
                // The success and error callbacks are each bound to this update; the enqueue
                // outcome is reported through them.
                manager.getFetch().enqueue(
                    request = fetchRequestBuilder,
                    func = manager.DownloadsEnqueuedSuccess(
                        downloadUpdate,
                    ),
                    func2 = manager.DownloadsEnqueuedError(
                        downloadUpdate,
                    )
                )
            }
        }
    }

}
