/*
 * Maps absolute file-system paths onto a persisted Storage Access Framework tree permission, so
 * that files and folders under a base path can be found and created as DocumentFile objects.
 * Construction runs resolvePermission, which picks the persisted permission covering basePath and
 * records the absolute rootDocumentPath it grants. Each later lookup strips that root with
 * toRelativePath and walks the tree one name at a time through findDocument. createFile and
 * createDirectories build missing levels through ensureDirectory, and launchTreePicker opens the
 * system folder picker so a tree can be granted. When no permission matches, both state fields
 * stay null, and lookups return null or false or throw IOException.
 */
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
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.documentfile.provider.DocumentFile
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
    val context: Context,
    val basePath: String,
    val requestCode: Int,
) {

    /**
     * URI permission
     */
    var persistedPermission: UriPermission? = null

    /**
     * Absolute path that the given [basePath] starts with.
     */
    var rootDocumentPath: String? = null

    /**
     * Resolution happens once here; both fields are set only by resolvePermission, so it must be
     * called again to follow permission changes.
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
        if (root != null && startsWithPath(absolutePath, root)) {
            // For example, root /storage/emulated/0 and path /storage/emulated/0/Docs/a.txt give
            // /Docs/a.txt, keeping the leading separator; the root itself maps to the empty
            // string.
            return if (absolutePath.length > root.length) absolutePath.substring(root.length) else ""
        }
        // Reached both when no permission was resolved, so root is null, and when the path lies
        // outside the root.
        throw IOException("Path is outside the permitted path. Path $absolutePath should starts with $rootDocumentPath")
    }

    /**
     * Creates file. If the given [isCreateMissingDirectory], the parent directories will be created if not found.
     */
    @Throws(IOException::class)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun createFile(filePath: String, isCreateMissingDirectory: Boolean): Uri? {
        val relativePath = toRelativePath(filePath)
        val (parentPath, fileName) = splitParentAndName(relativePath)
        var parentDoc: DocumentFile? = null
        var lastError: Throwable? = null
        try {
            // A failed lookup is kept in lastError so it can be chained as the cause if the parent
            // is still missing afterwards.
            parentDoc = findDocument(parentPath)
        } catch (e: Throwable) {
            lastError = e
        }
        if ((parentDoc == null || !parentDoc.exists()) && isCreateMissingDirectory) {
            //create directories
            File(filePath).parent?.let { createDirectories(it) }

            // Reset before the second lookup so that a result from the first attempt is not reused
            // if the retry fails.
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

        if (fileName.isEmpty()) {
            throw IllegalArgumentException("File name must not be empty $filePath")
        }

        val existing = parentDoc.findFile(fileName)
        if (existing != null && existing.exists()) {
            val existingTree = existing
            // An existing entry with no MIME type is treated like a directory and refused; an
            // existing regular file's URI is returned as is rather than creating a second
            // document.
            if (existingTree.isDirectory || existingTree.type.isNullOrEmpty()) {
                // directory + file
                throw IOException("$fileName already exists and not a file (cannot overwrite it)")
            }
            return existingTree.uri
        }

        // detect mime type based on the provided file extension
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileName.substringAfterLast(".", ""))
        val parentTree = parentDoc
        // A name without a dot looks up the empty extension; an unknown extension gives a null
        // MIME type, which is passed as an empty string.
        var newUri: Uri? = try {
            DocumentsContract.createDocument(context.contentResolver, parentTree.uri, mimeType ?: "", fileName)
        } catch (e: Exception) {
            null
        }
        var newDoc: DocumentFile? = if (newUri != null) {
            DocumentFile.fromSingleUri(context, newUri)
        } else {
            null
        }
        // If creation failed or returned nothing, the parent is searched by name, so a document
        // that does exist under this name is still returned.
        if (newDoc == null) {
            newDoc = parentDoc.findFile(fileName)
        }
        if (newDoc != null) {
            newUri = newDoc.uri
        }
        if (null != newUri) return newUri
        // Creation is tried once more as a last step, and only this attempt's exception
        // propagates, wrapped with the MIME type, parent URI and paths.
        return try {
            DocumentsContract.createDocument(context.contentResolver, parentTree.uri, mimeType ?: "", fileName)
        } catch (e: Throwable) {
            throw IOException(
                "Failed to create document $fileName (mime: $mimeType, in parent: ${parentTree.uri}, exists ${parentDoc.exists()}, path: $parentPath, relative: $relativePath)", e
            )
        }
    }

    /**
     * Same value as rootDocumentPath; null when no permission matched.
     */
    fun getDocumentPath(): String? {
        return rootDocumentPath
    }

    /**
     * Unlike createFile, a path outside the root does not throw: the error is logged and null is
     * returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun findDocumentFile(filePath: String): DocumentFile? {
        val relativePath = try {
            toRelativePath(filePath)
        } catch (t: Throwable) {
            Timber.e(t)
            return null
        }

        if (relativePath.isEmpty()) {
            // The permission root itself is returned as a tree document, without walking any
            // names.
            return persistedPermission?.uri?.let { DocumentFile.fromTreeUri(context, it) }
        }

        val (parentPath, fileName) = splitParentAndName(relativePath)
        val parentDoc = try {
            findDocument(parentPath)
        } catch (t: Throwable) {
            null
        }

        if (fileName.isEmpty()) {
            // When the split leaves no name, the parent document is the result.
            return parentDoc
        }

        return parentDoc?.findFile(fileName)
    }

    /**
     * Starts at the tree root and calls findFile once per path segment, so cost grows with depth
     * and folder size. Empty segments from leading, trailing or doubled separators are dropped, so
     * /a//b/ walks a then b, and an empty path returns the tree root.
     */
    fun findDocument(relativePath: String): DocumentFile? {
        val permissionUri = persistedPermission?.uri ?: return null
        var currentDoc: DocumentFile = DocumentFile.fromTreeUri(context, permissionUri) ?: return null

        relativePath.split(File.separator).filter { !TextUtils.isEmpty(it) }.forEach { part ->
            val current = currentDoc.findFile(part)
            if (current == null) {
                Timber.e(FileNotFoundException("Part $part doesn't exists # relativePath=$relativePath uri=$permissionUri"))
                // The first missing segment ends the walk; the failure is logged, not thrown.
                return null
            } else {
                currentDoc = current
            }
        }
        return currentDoc
    }

    /**
     * Finds the storage volume holding basePath, then scans persisted permissions in the order
     * getSortedPersistedPermissions gives them, keeping the first that passes any of three tests.
     */
    fun resolvePermission() {
        val absPath = File(basePath).absolutePath

        var volumeId = findStorageRoot(context, absPath)

        // path matching fails, fall back to matching by volume UUID directory structure
        var uuidMap: Map<String, String>? = null
        if (volumeId == null) {
            uuidMap = getVolumeUuidMap(context)
            for ((uuid, volLabel) in uuidMap) {
                // The prefix is the map key's parent joined with its label, so key /a/b with label
                // c gives /a/c; a key without a slash is used whole as the parent.
                val prefix = "${uuid.substringBeforeLast("/", uuid)}/$volLabel"
                if (absPath.startsWith(prefix)) {
                    volumeId = prefix
                    break
                }
            }
        }

        // Without a volume prefix no permission can be matched, so both fields are cleared.
        if (volumeId.isNullOrEmpty()) {
            persistedPermission = null
            rootDocumentPath = null
            return
        }

        // Path after the volume prefix
        val (volumeName, volumeSubPath) = splitStoragePath(volumeId, absPath)
        // When basePath is the volume root itself, the empty sub-path becomes a lone separator
        // before the prefix checks.
        val effectiveSubPath = volumeSubPath.ifEmpty { File.separator }

        for (perm in getSortedPersistedPermissions(context)) {
            val (tUuid, tRel) = parseTreeUri(perm)

            // match the tree URI's volume directly
            if (tUuid == volumeName && startsWithPath(effectiveSubPath, tRel)) {
                rootDocumentPath = toAbsolutePath("$volumeId${File.separator}$tRel")
                this.persistedPermission = perm
                return
            }

            // resolve tree URI to get real path
            val treeUri = DocumentFile.fromTreeUri(context, perm.uri)!!.uri
            // Second test: the tree URI is turned into a real path and compared with the full
            // absolute path rather than the sub-path.
            val treeRealPath = getPathFromUri(context, treeUri)
            if (treeRealPath != null && startsWithPath(absPath, treeRealPath)) {
                rootDocumentPath = toAbsolutePath(treeRealPath)
                this.persistedPermission = perm
                return
            }

            // fallback: map volumeId to UUID via volumeUuidMap
            if (uuidMap == null) {
                uuidMap = getVolumeUuidMap(context)
            }
            val mappedUuid = uuidMap[volumeId]
            // Third test: the tree's volume is compared with the identifier the map stores for
            // volumeId.
            if (tUuid == mappedUuid && startsWithPath(effectiveSubPath, tRel)) {
                rootDocumentPath = toAbsolutePath("$volumeId${File.separator}$tRel")
                this.persistedPermission = perm
                return
            }
        }
        // No permission passed a test, so both fields are cleared, discarding any earlier
        // resolution.
        rootDocumentPath = null
        persistedPermission = null
    }

    /**
     * Ensures that the given directory path, relative to [rootDocumentPath], exists, creating it if needed.
     */
    @Throws(IOException::class)
    private fun ensureDirectory(relativePath: String): Boolean {
        // check to see if parent exists
        val (parentPath, pathName) = splitParentAndName(relativePath)

        var parentDoc: DocumentFile? = null
        try {
            parentDoc = findDocument(parentPath)
        } catch (t: Throwable) {
            // lookup failure is treated as a missing parent
        }
        // A missing parent gives false rather than being created; depth is handled by
        // createDirectories, which calls this for each level from the top down.
        if (parentDoc == null) {
            // parent doesn't exist
            return false
        }

        // name is empty, which means path leads to mount point (root) - it exists
        if (pathName.isEmpty()) {
            return true
        }

        val resultDoc: DocumentFile? = parentDoc.findFile(pathName)

        if (resultDoc != null && resultDoc.exists()) {
            // check if it's a directory
            val resultTree = resultDoc
            // An existing entry that is not a directory gives false, which stops
            // createDirectories.
            return resultTree.isDirectory
        }

        // path doesn't exist and should be created
        val parentTree = parentDoc
        // Exceptions from createDocument become a null result and fall through to the check for an
        // existing directory.
        val result: Uri? = try {
            DocumentsContract.createDocument(context.contentResolver, parentTree.uri, DocumentsContract.Document.MIME_TYPE_DIR, pathName)
        } catch (e: Exception) {
            null
        }
        var newDoc: DocumentFile? = if (result != null) {
            DocumentFile.fromSingleUri(context, result)
        } else {
            null
        }

        // if nothing was created, accept an existing directory with this name
        if (newDoc == null) {
            // If the create failed, a directory of this name found afterwards still counts as
            // success; a file of this name does not.
            val existingDoc = parentDoc.findFile(pathName)
            if (existingDoc != null && existingDoc.exists()) {
                val existingTree = existingDoc
                if (existingTree.isDirectory) {
                    newDoc = existingDoc
                }
            }
        }

        return newDoc != null
    }


    fun canWrite(): Boolean {
        // Reports only the write flag of the persisted grant; false when no permission was
        // resolved.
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
            // For relative path /a/b/c, ensureDirectory runs for a, then a/b, then a/b/c,
            // returning false at the first level that cannot be found or created.
            var combinedRelPath = ""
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
            // Any exception, including the one toRelativePath throws for a path outside the root,
            // is logged and turned into false, so this does not throw despite the annotation.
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
            // Falls back to basePath when no initial path is given.
            val targetPath = initialPath ?: basePath
            var docUri: DocumentFile? = null
            // Without a recognized volume no initial location is set, and the picker opens where
            // it defaults.
            val volumeId = findStorageRoot(activity, targetPath)
            if (volumeId != null) {
                val (_, volumeSubPath) = splitStoragePath(
                    volumeId, targetPath
                )

                // Determine volume UUID for document URI
                val uuid = if (startsWithPath(targetPath, Environment.getExternalStorageDirectory().absolutePath)) {
                    "primary"
                } else {
                    // look up the UUID mapped to this volume
                    val volumeUuidMap = getVolumeUuidMap(activity)
                    // A volume other than primary needs an entry in the volume map; without one,
                    // uuid stays null and no initial URI is set.
                    val mappedUuid = volumeUuidMap[volumeId]
                    if (mappedUuid.isNullOrEmpty()) {
                        null
                    } else {
                        mappedUuid
                    }
                }

                uuid?.let { volumeUuid ->
                    val initialIsFile = File(targetPath).isFile
                    try {
                        // The tree URI is built for the volume's root document id, the volume id
                        // followed by a colon; a trailing slash is trimmed before the encoded
                        // sub-path is appended.
                        val treeRoot = "${DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "$volumeUuid:")}"
                        val root = if (treeRoot.endsWith("/"))
                            treeRoot.substring(0, treeRoot.length - 1)
                        else
                            treeRoot
                        // A file is addressed by building the URI of its parent folder first and
                        // then appending the encoded /name.
                        if (initialIsFile) {
                            // a file is addressed through the tree URI of its parent folder
                            val (initParentPath, targetFileName) = splitParentAndName(volumeSubPath)
                            // The leading slash is dropped so the folder follows the colon
                            // directly, e.g. /Download/Sub becomes Download/Sub; Uri.encode also
                            // escapes the inner slashes.
                            val path = if (initParentPath.startsWith("/")) {
                                if (initParentPath.length > 1) initParentPath.substring(1) else ""
                            } else {
                                initParentPath
                            }
                            val initialTreeDoc = DocumentFile.fromTreeUri(activity, Uri.parse(root + Uri.encode(path)))?.uri
                            val parentUri = initialTreeDoc?.toString()
                            docUri = if (parentUri != null) {
                                DocumentFile.fromTreeUri(activity, Uri.parse(parentUri + Uri.encode("/$targetFileName")))
                            } else {
                                null
                            }
                        } else {
                            val path = if (volumeSubPath.startsWith("/")) {
                                if (volumeSubPath.length > 1) volumeSubPath.substring(1) else ""
                            } else {
                                volumeSubPath
                            }
                            docUri = DocumentFile.fromTreeUri(activity, Uri.parse(root + Uri.encode(path)))
                        }
                    } catch (t: Throwable) {
                        // A failure while building the URI is logged, and the picker still opens
                        // without an initial location.
                        Timber.e(t)
                    }
                }
            }
            // The initial location is only attached on API 26 and later, inside the version check.
            if (docUri != null) {
                treeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, docUri!!.uri)
            }
        }
        // The picked tree comes back to the activity's onActivityResult under requestCode;
        // resolvePermission reads persisted permissions, so the grant is seen only once it is
        // persisted and resolvePermission runs again.
        activity.startActivityForResult(treeIntent, requestCode)
    }
}
