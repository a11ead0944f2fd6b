/*
 * Resolves Android content, document and file URIs to filesystem paths, and splits or compares
 * such paths against storage roots. getPathFromUri picks a strategy from the URI: document URIs by
 * provider authority, other content URIs by authority or API level, and file URIs directly. Where
 * no path can be read, some branches copy the content into the app's cache or files directory
 * through copyAndClose. Storage roots come from the primary external storage directory, from the
 * roots of external cache directories on other volumes, and from a path-to-UUID volume map. Many
 * query and copy failures are logged through Timber and turned into null or empty results.
 */
package com.code.app.safhelper.utils

import android.content.ContentUris
import android.content.Context
import android.content.UriPermission
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import timber.log.Timber
import androidx.core.util.Pair
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.min

/**
 * True only for the two docs storage authorities, plain or legacy; getPathFromUri copies such URIs
 * into the cache, for document and plain content URIs alike.
 */
fun isGoogleDriveUri(uri: Uri): Boolean {
    return "com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority
}

/** Copies [inputStream] into [file], replacing it; both streams are closed, also when the copy throws. */
private fun copyAndClose(inputStream: InputStream, file: File) {
    inputStream.use {
        FileOutputStream(file).use { outputStream ->
            var read = 0
            // The buffer is sized from available() and capped at 1 MiB: 4096 available gives a
            // 4096-byte buffer, while 0 (unknown) gives the full 1 MiB.
            val maxBufferSize = 1024 * 1024
            val bytesAvailable: Int = inputStream.available()

            val bufferSize = if (bytesAvailable > 0) min(bytesAvailable, maxBufferSize) else maxBufferSize
            val buffers = ByteArray(bufferSize)
            // available() is only a hint, so the loop keeps reading until read returns -1 and
            // writes each chunk with its actual byte count.
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
        }
    }
}

/**
 * Returns the path of a cache copy named after the provider's display name, or null when the query
 * returns no cursor, the stream cannot be opened, or any step throws; the finally block closes the
 * cursor on every exit, the early returns included.
 */
fun copyUriToCache(context: Context, uri: Uri): String? {
    var cursor: Cursor? = null
    return try {
        cursor = context.getContentResolver().query(uri, null, null, null, null) ?: return null

        val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
        // If the cursor has no row, or a column index is -1, the getString or getLong below throws
        // and the outer catch returns null.
        cursor.moveToFirst()
        val name: String = cursor.getString(nameIndex)
        val size: String = java.lang.Long.toString(cursor.getLong(sizeIndex))
        // Only the last segment of the provider's name is used, so the copy stays inside the cache directory
        val file = File(context.getCacheDir(), File(name).name)
        // A failure while opening or copying is caught here, so the outer catch only sees query
        // and cursor errors.
        try {
            val inputStream: InputStream = context.getContentResolver().openInputStream(uri) ?: return null
            copyAndClose(inputStream, file)
            return file.getPath()
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    } catch (e: Exception) {
        Timber.w(e)
        null
    } finally {
        cursor?.close()
    }
}

/**
 * absolutePath resolves a relative path against the process working directory but does not
 * collapse ".." segments.
 */
fun toAbsolutePath(path: String): String {
    val file = File(path)
    return file.absolutePath
}

/**
 * Drops empty segments from leading, trailing or doubled separators: "/a//b/" gives [a, b], and ""
 * or "/" gives an empty list.
 */
fun splitPathSegments(path: String): ArrayList<String> {
    val parts = path.split(File.separator)
    val res = ArrayList<String>()
    for (part in parts) {
        if (!TextUtils.isEmpty(part)) {
            res.add(part)
        }
    }
    return res
}

/**
 * Returns the volume root of each external cache directory that does not lie under primary
 * external storage.
 */
fun getExternalCacheRoots(context: Context): ArrayList<String> {
    val realRoot: String = Environment.getExternalStorageDirectory().absolutePath

    val externalCaches: Array<File> =
        context.externalCacheDirs
    val others = ArrayList<File>()
    for (f in externalCaches) {
        // externalCacheDirs can hold null entries for volumes that are unavailable, so those are
        // skipped.
        if (f != null && !startsWithPath(f.absolutePath, realRoot)) {
            others.add(f)
        }
    }

    val result = ArrayList<String>()
    for (f in others) {
        // Keeps the text before the first "/Android": "/storage/sdcard1/Android/data/pkg/cache"
        // becomes "/storage/sdcard1".
        val p: String = f.getPath().split("/Android")[0]
        result.add(p)
    }
    return result
}

/**
 * "/a/b/c" gives ("/a/b", "c"), "c" gives ("/", "c"), and "" or "/" gives ("", ""). The parent
 * always starts with a separator, even for a relative input.
 */
fun splitParentAndName(path: String): Pair<String, String> {
    val parts: ArrayList<String> = splitPathSegments(path)
    if (parts.isEmpty()) return Pair("", "")
    if (parts.size < 2) return Pair(
        File.separator,
        parts[parts.size - 1]
    )
    val parent: String =
        File.separator + TextUtils.join(
            File.separator,
            parts.dropLast(1)
        )
    return Pair(parent, parts[parts.size - 1])
}

/**
 * Primary storage is checked first, then each other volume root in list order:
 * "/storage/emulated/0/DCIM" returns "/storage/emulated/0" when that is the primary directory.
 * Null when no root is a segment prefix of the path.
 */
fun findStorageRoot(context: Context, path: String): String? {
    val realPath: String = Environment.getExternalStorageDirectory().absolutePath
    if (startsWithPath(path, realPath)) {
        return realPath
    }
    for (r in getExternalCacheRoots(context)) {
        if (startsWithPath(path, r)) {
            return r
        }
    }
    return null
}

/**
 * Reads the legacy "_data" column from the first row only. It returns null when the cursor is null
 * or empty, or when any Throwable (a missing column included) is caught and logged.
 */
fun getDataColumn(
    context: Context,
    uri: Uri?,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    var cursor: Cursor? = null
    val projections = arrayOf(
        "_data"
    )
    var path: String? = null
    try {
        cursor = context.getContentResolver().query(
            uri!!, projections, selection, selectionArgs, null
        )
        if ( cursor != null && cursor!!.moveToFirst()) {
            val index = cursor.getColumnIndexOrThrow("_data")
            path = cursor.getString(index)
        }
    } catch (th: Throwable) {
        Timber.e(th)
    } finally {
        if ( cursor != null) cursor!!.close()
    }
    return path
}

/**
 * Returns a filesystem path for the URI, or null when no branch yields one. Branches are tried in
 * order, and only the first matching authority or scheme is used.
 */
fun getPathFromUri(context: Context, uri: Uri): String? {
    var path: String? = null
    if ( DocumentsContract.isDocumentUri(context, uri)) {
        if ("com.android.externalstorage.documents" == uri.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id like "primary:DCIM/Camera" yields type "primary" and types
            // "/DCIM/Camera", the text after the last colon with a slash in front.
            val parts = docId.split(":")
                .toTypedArray()
            val type = if (parts.isNotEmpty()) parts.first() else ""
            val types = "/" + if (parts.isNotEmpty()) parts.last() else ""
            var dir = ""
            // "primary" maps under primary external storage and "home" under its Documents folder:
            // "home:Notes/a.txt" becomes ".../Documents/Notes/a.txt".
            if (type.equals("primary", true)) {
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                dir = toAbsolutePath(rootPath + types)
            } else if (type.equals("home", true)) {
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                val docPath = rootPath + "/Documents"
                dir = toAbsolutePath(docPath + types)
            } else {
                // Any other type is matched, ignoring case, against the segments of each external
                // cache root, so type "abcd" selects "/storage/ABCD".
                var cacheRoot: String? =
                    getExternalCacheRoots(context)
                    .firstOrNull { root ->
                        val parts = root.split(File.separator)
                        parts.any { part ->
                            part.equals(
                                type,
                                ignoreCase = true
                            )
                        }
                    }
                if ( !cacheRoot.isNullOrEmpty()) {
                    dir = toAbsolutePath(cacheRoot + types)
                } else {
                    // The map is keyed by path with UUID values, so the match is made on the
                    // value; if several entries match, the last one iterated wins.
                    val volumeUuidMap: HashMap<String, String> = getVolumeUuidMap(context)
                    for ((key, value) in volumeUuidMap) {
                        if (type.equals(value, true)) {
                            cacheRoot = key
                        }
                    }
                    if ( !cacheRoot.isNullOrEmpty()) {
                        dir = toAbsolutePath(cacheRoot + types)
                    } else {
                        // The last fallback tries the SECONDARY_STORAGE and then the
                        // EXTERNAL_STORAGE environment roots, and accepts a candidate only if that
                        // file exists.
                        try {
                            val secondaryStorageRoot = System.getenv("SECONDARY_STORAGE")
                            var testDir = secondaryStorageRoot + types
                            if ( File(testDir).exists()) {
                                dir = testDir
                            } else {
                                testDir = System.getenv("EXTERNAL_STORAGE") + types
                                if ( File(testDir).exists()) {
                                    dir = testDir
                                }
                            }
                        } catch ( ignored: Throwable) {
                            Timber.w(ignored)
                        }
                    }
                }
            }
            // dir stays "" when no root matched, which leaves path null.
            if (dir != "") {
                path = dir
            }
        } else if ("com.android.providers.downloads.documents" == uri.authority) {
            // On API 23 and later, the id "downloads" maps to the Download folder, and a "raw:"
            // prefix is stripped to give a literal path.
            if (Build.VERSION.SDK_INT >= 23) {
                val id = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(id)) {
                    if (id != "downloads") {
                        if (id.startsWith("raw:")) {
                            path = id.replaceFirst("raw:".toRegex(), "")
                        } else {
                            // A numeric id is tried against both download content URIs in order;
                            // the first non-empty "_data" value is returned, otherwise null, since
                            // path is still unset here.
                            if ( TextUtils.isDigitsOnly(id)) {
                                val contentUriPrefixesToTry = arrayOf(
                                    "content://downloads/public_downloads", "content://downloads/my_downloads"
                                )
                                for (contentUriPrefix in contentUriPrefixesToTry) {
                                    val contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), java.lang.Long.valueOf(id).toLong())
                                    val dataPath = getDataColumn(context, contentUri, null, null)
                                    if ( !dataPath.isNullOrEmpty()) {
                                        return dataPath
                                    }
                                }
                                return path
                            } else {
                                // A non-numeric id without "raw:" falls back to the URI's own path
                                // with a leading "/document/raw:" or "raw:" removed.
                                path = uri.path!!.replaceFirst(
                                    "^/document/raw:".toRegex(),
                                    ""
                                )
                                    .replaceFirst("^raw:".toRegex(), "")
                            }
                        }
                    } else {
                        val downloadsDirectoryLocation = Environment.getExternalStorageDirectory().absolutePath + "/Download"
                        path = downloadsDirectoryLocation
                    }
                }
            } else {
                // Before API 23 only public_downloads is tried; a non-numeric id makes
                // Long.valueOf throw, which is logged and leaves path null.
                val id = DocumentsContract.getDocumentId(uri)
                if (id.startsWith("raw:")) {
                    path = id.replaceFirst("raw:".toRegex(), "")
                } else {
                    var contentUri: Uri? = null
                    try {
                        contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id).toLong()
                        )
                    } catch (e: Throwable) {
                        Timber.w(e)
                    }
                    if ( contentUri != null) {
                        path = getDataColumn(context, contentUri, null, null)
                    }
                }
            }
        } else if ("com.android.providers.media.documents" == uri.authority) {
            // A media id like "image:42" selects the Images table and queries "_id=?" with "42";
            // types other than image, video or audio use the external Files table.
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":")
                .toTypedArray()
            val type = split[0]
            val contentUri =
                if ("image" == type) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else if ("video" == type) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else if ("audio" == type) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Files.getContentUri("external")
            val selection = "_id=?"
            path = getDataColumn(
                context, contentUri, selection,
                arrayOf(split[1])
            )
        } else if ( isGoogleDriveUri(uri)) {
            path = copyUriToCache(context, uri)
        }
    } else if ("content".equals(uri.scheme, true)) {
        // For this authority, the last path segment of the URI is taken as the path itself.
        if ("com.google.android.apps.photos.content" == uri.authority) {
            path = uri.lastPathSegment
        } else if ( isGoogleDriveUri(uri)) {
            path = copyUriToCache(context, uri)
        } else if ( Build.VERSION.SDK_INT == 24) {
            // On API 24 the content is copied into the app's files directory
            var cursor: Cursor? = null
            try {
                // A null cursor returns path, which is still null here.
                cursor = context.getContentResolver().query(uri, null, null, null, null) ?: return path
                val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                val name: String = cursor.getString(nameIndex)
                val size: String = java.lang.Long.toString(cursor.getLong(sizeIndex))
                val file = File(context.getFilesDir(), File(name).name)
                val inputStream: InputStream? = context.getContentResolver().openInputStream(uri)
                if (inputStream != null) {
                    copyAndClose(inputStream, file)
                    path = file.getPath()
                }
            } catch (e: Exception) {
                Timber.w(e)
            } finally {
                cursor?.close()
            }
        } else {
            // On other API levels, plain content URIs are resolved by reading their "_data" column
            // directly.
            path = getDataColumn(context, uri, null, null)
        }
    } else if ("file".equals(uri.scheme, true)) {
        // File URIs already carry the path, which is returned as it stands.
        path = uri.path
    }
    return path
}

/**
 * Builds a map from volume path to volume UUID. Each volume's failure is logged and skipped on its
 * own, and a failure of the whole lookup leaves the map empty.
 */
fun getVolumeUuidMap(context: Context): HashMap<String, String> {
    val map = HashMap<String, String>()
    val manager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    // From API 24 the public storageVolumes list is used; volumes with a null UUID are skipped.
    if (Build.VERSION.SDK_INT >= 24) {
        val storageVolumes: List<StorageVolume> = manager.storageVolumes
        for (storageVolume in storageVolumes) {
            val uuid = storageVolume.uuid
            if (uuid != null) {
                try {
                    // getPath is hidden on StorageVolume, so it is called through reflection
                    val path = storageVolume.javaClass.getMethod("getPath")
                        .invoke(storageVolume) as? String
                    if (path != null) {
                        map[path] = uuid
                    }
                } catch (e: Throwable) {
                    Timber.w(e)
                }
            }
        }
    } else {
        // Before API 24 the volume list is read by reflection, and only mounted volumes that are
        // not primary are kept.
        try {
            val volumes =
                manager.javaClass.getMethod("getVolumeList").invoke(manager) as Array<Any>
            for (v in volumes) {
                try {
                    v.apply {
                        val state = javaClass.getMethod("getState").invoke(v) as String

                        val isPrimary = javaClass.getMethod("isPrimary").invoke(v) as Boolean
                        if (!isPrimary && state == "mounted") {
                            val path = javaClass.getMethod("getPath").invoke(v) as? String
                            val uuid = javaClass.getMethod("getUuid").invoke(v) as? String
                            if (uuid != null && path != null) {
                                map[path] = uuid
                            }
                        }
                    }
                } catch (e: Throwable) {
                    Timber.w(e)
                }
            }
        } catch (e: Throwable) {
            Timber.w(e)
        }
    }
    return map
}

/**
 * Sorts the persisted permissions by URI string length, shortest first; sortedWith is stable, so
 * URIs of equal length keep the resolver's order.
 */
fun getSortedPersistedPermissions(context: Context): List<UriPermission> {
    val permissions: List<UriPermission> = context.getContentResolver().getPersistedUriPermissions()
    return permissions.sortedWith(Comparator { a, b ->
        val sizeA: Int = a.getUri().toString().length
        val sizeB: Int = b.getUri().toString().length
        sizeA.compareTo(sizeB)
    })
}

/**
 * Tree id "primary:DCIM" gives ("primary", "/DCIM"), "primary:" gives ("primary", "/"), an id with
 * no colon gives (id, ""), and parts after a second colon are dropped.
 */
fun parseTreeUri(permission: UriPermission): Pair<String, String> {
    val uri: Uri = permission.getUri()
    val storagePath: String = DocumentsContract.getTreeDocumentId(uri)
    val parts: List<String> = storagePath.split(":")
    if (parts.isEmpty()) return Pair("", "")
    if (parts.size == 1) return Pair(parts[0], "")
    return Pair(parts[0], File.separator + parts[1])
}

/**
 * Storage path "/storage/emulated/0" and full path "/storage/emulated/0/DCIM/x" give ("0",
 * "/DCIM/x"). Only the lengths are compared, so the relative part is correct only when fullPath
 * begins with storagePath as text.
 */
fun splitStoragePath(storagePath: String, fullPath: String): Pair<String, String> {
    val parts: ArrayList<String> = splitPathSegments(storagePath)
    if (parts.isEmpty()) return Pair("", "")
    if (parts.size == 1) return Pair(parts[0], "")
    val relative: String = if (fullPath.length > storagePath.length) fullPath.substring(storagePath.length) else ""
    return Pair(parts[parts.size - 1], relative)
}

/**
 * True when [basePath] begins with every segment of [requestedPath]. Empty segments are dropped,
 * so "/a//b/" compares equal to "a/b": for base "/a/b/c", "/a/b" passes and "/a/x" fails. An
 * empty requested path always passes. (The same path check stands in DataHelpers' companion,
 * where the build put it; the storage helpers are its only callers.)
 */
fun startsWithPath(basePath: String, requestedPath: String): Boolean {
    val split1 = basePath.split("/").filter { it.length > 0 }
    val split2 = requestedPath.split("/").filter { it.length > 0 }
    // Whole segments are compared, so "/a/bc" does not start with "/a/b", and a requested path
    // with more segments than the base can never be its prefix.
    if (split2.size > split1.size) return false
    return split2.indices.all { split2[it] == split1[it] }
}
