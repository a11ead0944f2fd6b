package com.code.app.safhelper.utils

import timber.log.Timber

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.data.datastore.DataHelpers
import x0.a_2
import x0.b_2
import x0.c_2
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Helper class that resolves file paths through SAF document APIs.
 *
 * The persisted tree URI permissions are matched against the given base path
 * to find the permission and the root path it grants access to.
 */
class SafPathHelper(
    private val context: Context,
    private val basePath: String,
    private val requestCode: Int,
) {

    /**
     * URI permission
     */
    private var persistedPermission: UriPermission? = null

    /**
     * Absolute path that the given [basePath] starts with.
     */
    private var rootDocumentPath: String? = null

    /**
     * This runs once, in the constructor. Permissions granted later are not seen by this instance.
     */
    init {
        resolvePermission()
    }

    /**
     * Converts the given absolute path (start with [rootDocumentPath]) to relative path.
     */
    @Throws(IOException::class)
    fun toRelativePath(path: String): String {
        val absolutePath = File(path).absolutePath
        val root = rootDocumentPath
        if (root != null && DataHelpers.startsWithPath(absolutePath, root)) {
            // With root "/storage/emulated/0/Docs", the path "/storage/emulated/0/Docs/a/b.txt"
            // gives "/a/b.txt" (leading separator kept), and the root itself gives "".
            return if (absolutePath.length > root.length) absolutePath.substring(root.length) else ""
        }
        throw IOException("Path is outside the permitted path. Path $absolutePath should starts with $rootDocumentPath")
    }

    /**
     * Creates file. If the given [isCreateMissingDirectory], the parent directories will be created if not found.
     */
    @Throws(IOException::class)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun createFile(filePath: String, isCreateMissingDirectory: Boolean): Uri? {
        val relativePath = toRelativePath(filePath)
        val (parentPath, fileName) = StoragePathUtils.splitParentAndName(relativePath)
        var parentDoc: a_2? = null
        var lastError: Throwable? = null
        try {
            parentDoc = findDocument(parentPath)
        } catch (e: Throwable) {
            lastError = e
        }
        // A parent that is missing, or that fails a(), only triggers directory creation when the
        // caller asks for it. After that the parent is looked up again from scratch.
        if ((parentDoc == null || !parentDoc.a()) && isCreateMissingDirectory) {
            //create directories
            File(filePath).parent?.let { createDirectories(it) }

            parentDoc = null
            try {
                parentDoc = findDocument(parentPath)
            } catch (e: Throwable) {
                lastError = e
            }
        }

        if (parentDoc == null) {
            throw IOException("Parent folder not created or found: $parentPath, perm: $rootDocumentPath", lastError)
        }

        // An empty name means the path pointed at the permitted root itself.
        if (fileName.isEmpty()) {
            throw IllegalArgumentException("File name must not be empty $filePath")
        }

        val existing = parentDoc.b(fileName)
        if (existing != null && existing.a()) {
            val existingTree = existing as c_2
            val mime = b_2.b(existingTree.a, existingTree.b, DocumentsContract.Document.COLUMN_MIME_TYPE)
            // An unknown MIME type is refused as well, so only a known, non-directory entry gets
            // reused.
            if (mime == DocumentsContract.Document.MIME_TYPE_DIR || mime.isNullOrEmpty()) {
                // directory + file
                throw IOException("$fileName already exists and not a file (cannot overwrite it)")
            }
            // An existing file is returned as it is, neither truncated nor replaced.
            return existingTree.b
        }

        // detect mime type based on the provided file extension
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileName.substringAfterLast(".", ""))
        val parentTree = parentDoc as c_2
        var newUri: Uri? = try {
            DocumentsContract.createDocument(parentTree.a.contentResolver, parentTree.b, mimeType ?: "", fileName)
        } catch (e: Exception) {
            null
        }
        var newDoc: a_2? = if (newUri != null) {
            c_2(parentTree.a, newUri)
        } else {
            null
        }
        // If creation failed or returned no URI, a document with this name may still exist (for
        // example, one created in between), so it is looked up by name.
        if (newDoc == null) {
            newDoc = parentDoc.b(fileName)
        }
        if (newDoc != null) {
            newUri = (newDoc as c_2).b
        }
        if (null != newUri) return newUri
        // Last attempt, through this helper's own content resolver. Its failure is reported
        // together with the lookup details.
        return try {
            DocumentsContract.createDocument(context.contentResolver, parentTree.b, mimeType ?: "", fileName)
        } catch (e: Throwable) {
            throw IOException(
                "Failed to create document $fileName (mime: $mimeType, in parent: ${parentTree.b}, exists ${parentDoc.a()}, path: $parentPath, relative: $relativePath)", e
            )
        }
    }

    fun getDocumentPath(): String? {
        return rootDocumentPath
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun findDocumentFile(filePath: String): a_2? {
        val relativePath = try {
            toRelativePath(filePath)
        } catch (t: Throwable) {
            Timber.e(t)
            return null
        }

        // An empty relative path addresses the root of the granted tree.
        if (relativePath.isEmpty()) {
            return persistedPermission?.uri?.let { a_2.c(context, it) }
        }

        val (parentPath, fileName) = StoragePathUtils.splitParentAndName(relativePath)
        val parentDoc = try {
            findDocument(parentPath)
        } catch (t: Throwable) {
            null
        }

        if (fileName.isEmpty()) {
            return parentDoc
        }

        return parentDoc?.b(fileName)
    }

    fun findDocument(relativePath: String): a_2? {
        val permissionUri = persistedPermission?.uri ?: return null
        var currentDoc: a_2 = a_2.c(context, permissionUri)

        // Empty segments from leading or doubled separators are dropped, so "/a//b" walks "a" then
        // "b". An empty path returns the tree root.
        relativePath.split(File.separator).filter { !TextUtils.isEmpty(it) }.forEach { part ->
            val current = currentDoc.b(part)
            if (current == null) {
                Timber.e(FileNotFoundException("Part $part doesn't exists # relativePath=$relativePath uri=$permissionUri"))
                return null
            } else {
                currentDoc = current
            }
        }
        return currentDoc
    }

    private fun resolvePermission() {
        val absPath = File(basePath).absolutePath

        var volumeId = StoragePathUtils.findStorageRoot(context, absPath)

        // path matching fails, fall back to matching by volume UUID directory structure
        var uuidMap: Map<String, String>? = null
        // The UUID map is loaded here only when path matching fails; the loop below reuses it.
        if (volumeId == null) {
            uuidMap = StoragePathUtils.getVolumeUuidMap(context)
            for ((uuid, volLabel) in uuidMap) {
                // A key with no "/" is used whole before the label is appended.
                val prefix = "${uuid.substringBeforeLast("/", uuid)}/$volLabel"
                if (absPath.startsWith(prefix)) {
                    volumeId = prefix
                    break
                }
            }
        }

        if (volumeId.isNullOrEmpty()) {
            persistedPermission = null
            rootDocumentPath = null
            return
        }

        // Path after the volume prefix
        val (volumeName, volumeSubPath) = StoragePathUtils.splitStoragePath(volumeId, absPath)
        // A path equal to the volume root becomes "/", so it can still match a tree path.
        val effectiveSubPath = volumeSubPath.ifEmpty { File.separator }

        // Permissions are tried in the order given, and the first one that matches any of the
        // three checks below wins.
        for (perm in StoragePathUtils.getSortedPersistedPermissions(context)) {
            val (tUuid, tRel) = StoragePathUtils.parseTreeUri(perm)

            // match the tree URI's volume directly
            if (tUuid == volumeName && DataHelpers.startsWithPath(effectiveSubPath, tRel)) {
                rootDocumentPath = StoragePathUtils.toAbsolutePath("$volumeId${File.separator}$tRel")
                this.persistedPermission = perm
                return
            }

            // resolve tree URI to get real path
            val treeUri = a_2.c(context, perm.uri).b
            val treeRealPath = StoragePathUtils.getPathFromUri(context, treeUri)
            if (treeRealPath != null && DataHelpers.startsWithPath(absPath, treeRealPath)) {
                rootDocumentPath = StoragePathUtils.toAbsolutePath(treeRealPath)
                this.persistedPermission = perm
                return
            }

            // fallback: map volumeId to UUID via volumeUuidMap
            if (uuidMap == null) {
                uuidMap = StoragePathUtils.getVolumeUuidMap(context)
            }
            val mappedUuid = uuidMap[volumeId]
            if (tUuid == mappedUuid && DataHelpers.startsWithPath(effectiveSubPath, tRel)) {
                rootDocumentPath = StoragePathUtils.toAbsolutePath("$volumeId${File.separator}$tRel")
                this.persistedPermission = perm
                return
            }
        }
        // With no match, both fields stay null, so lookups return null and canWrite() is false.
        rootDocumentPath = null
        persistedPermission = null
    }

    /**
     * Ensures that the given directory path, relative to [rootDocumentPath], exists, creating it if needed.
     */
    @Throws(IOException::class)
    private fun ensureDirectory(relativePath: String): Boolean {
        // check to see if parent exists
        val (parentPath, pathName) = StoragePathUtils.splitParentAndName(relativePath)

        var parentDoc: a_2? = null
        try {
            parentDoc = findDocument(parentPath)
        } catch (t: Throwable) {
            // lookup failure is treated as a missing parent
        }
        // Returns false instead of creating the parent, because createDirectories builds parents
        // first.
        if (parentDoc == null) {
            // parent doesn't exist
            return false
        }

        // name is empty, which means path leads to mount point (root) - it exists
        if (pathName.isEmpty()) {
            return true
        }

        val resultDoc: a_2? = parentDoc.b(pathName)

        if (resultDoc != null && resultDoc.a()) {
            // check if it's a directory
            val resultTree = resultDoc as c_2
            val mime = b_2.b(resultTree.a, resultTree.b, DocumentsContract.Document.COLUMN_MIME_TYPE)
            // An existing entry that is not a directory counts as failure.
            return DocumentsContract.Document.MIME_TYPE_DIR == mime
        }

        // path doesn't exist and should be created
        val parentTree = parentDoc as c_2
        val result: Uri? = try {
            DocumentsContract.createDocument(parentTree.a.contentResolver, parentTree.b, DocumentsContract.Document.MIME_TYPE_DIR, pathName)
        } catch (e: Exception) {
            null
        }
        var newDoc: a_2? = if (result != null) {
            c_2(parentTree.a, result)
        } else {
            null
        }

        // if nothing was created, accept an existing directory with this name
        if (newDoc == null) {
            val existingDoc = parentDoc.b(pathName)
            if (existingDoc != null && existingDoc.a()) {
                val existingTree = existingDoc as c_2
                val mime = b_2.b(existingTree.a, existingTree.b, DocumentsContract.Document.COLUMN_MIME_TYPE)
                if (DocumentsContract.Document.MIME_TYPE_DIR == mime) {
                    newDoc = existingDoc
                }
            }
        }

        return newDoc != null
    }


    fun canWrite(): Boolean {
        return persistedPermission?.isWritePermission == true
    }

    /**
     * Creates directories from a given full path.
     * Whole path should start with a directory that this provider has access to.
     */
    @Throws(IOException::class)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun createDirectories(path: String): Boolean {
        try {
            // directories are ensured one level at a time
            val relPath = toRelativePath(path)
            var combinedRelPath = ""
            // "/a/b/c" ensures "a", then "a/b", then "a/b/c". It stops at the first level that
            // cannot be ensured.
            relPath.split(File.separator).filter { !TextUtils.isEmpty(it) }.forEach { part ->
                if (combinedRelPath.isNotEmpty()) {
                    combinedRelPath += File.separator
                }

                combinedRelPath += part
                if (!ensureDirectory(combinedRelPath)) {
                    return false
                }
            }
        } catch (t: Throwable) {
            Timber.e(t)
            return false
        }
        return true
    }


    /**
     * Launches the SAF tree picker.
     */
    fun launchTreePicker(activity: Activity, initialPath: String?) {
        val treeIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

        // Optionally set initial URI (API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val targetPath = initialPath ?: basePath
            var docUri: c_2? = null
            val volumeId = StoragePathUtils.findStorageRoot(activity, targetPath)
            if (volumeId != null) {
                val (_, volumeSubPath) = StoragePathUtils.splitStoragePath(
                    volumeId, targetPath
                )

                // Determine volume UUID for document URI
                val uuid = if (DataHelpers.startsWithPath(targetPath, Environment.getExternalStorageDirectory().absolutePath)) {
                    "primary"
                } else {
                    // look up the UUID mapped to this volume
                    val volumeUuidMap = StoragePathUtils.getVolumeUuidMap(activity)
                    val mappedUuid = volumeUuidMap[volumeId]
                    // Without a known UUID no initial URI is set, and the picker still opens.
                    if (mappedUuid.isNullOrEmpty()) {
                        null
                    } else {
                        mappedUuid
                    }
                }

                uuid?.let { volumeUuid ->
                    val initialIsFile = File(targetPath).isFile
                    try {
                        val treeRoot = "${DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "$volumeUuid:")}"
                        // The trailing "/" is removed so the encoded path follows the colon
                        // directly: "primary" with "/DCIM/Camera" gives "primary%3A" +
                        // "DCIM%2FCamera".
                        val root = if (treeRoot.endsWith("/"))
                            treeRoot.substring(0, treeRoot.length - 1)
                        else
                            treeRoot
                        if (initialIsFile) {
                            // a file is addressed through the tree URI of its parent folder
                            val (initParentPath, targetFileName) = StoragePathUtils.splitParentAndName(volumeSubPath)
                            val path = if (initParentPath.startsWith("/")) {
                                if (initParentPath.length > 1) initParentPath.substring(1) else ""
                            } else {
                                initParentPath
                            }
                            // For a file, the document URI is built from the parent folder's URI
                            // with the encoded "/name" appended.
                            val initialTreeDoc = a_2.c(activity, Uri.parse(root + Uri.encode(path))).b
                            val parentUri = initialTreeDoc?.toString()
                            docUri = if (parentUri != null) {
                                a_2.c(activity, Uri.parse(parentUri + Uri.encode("/$targetFileName")))
                            } else {
                                null
                            }
                        } else {
                            val path = if (volumeSubPath.startsWith("/")) {
                                if (volumeSubPath.length > 1) volumeSubPath.substring(1) else ""
                            } else {
                                volumeSubPath
                            }
                            docUri = a_2.c(activity, Uri.parse(root + Uri.encode(path)))
                        }
                    } catch (t: Throwable) {
                        // A failure while building the initial URI is only logged; the picker
                        // opens without it.
                        Timber.e(t)
                    }
                }
            }
            if (docUri != null) {
                treeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, docUri!!.b)
            }
        }
        // The picked tree is delivered to the activity's result callback under requestCode.
        activity.startActivityForResult(treeIntent, requestCode)
    }
}
