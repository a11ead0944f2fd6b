/*
 * Maps document ids onto files under Robolectric's external storage directory. fileOf turns an id
 * into a file, and idOf turns a file back into an id for rows and returned uris. install registers
 * the provider for the documents-provider intent and creates it. After that, query, getType,
 * openFile and call each resolve the uri's document id and work directly on the file system, which
 * is the only state.
 */
package start

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part of the folder picker: Android's external storage documents provider
 * (com.android.externalstorage.documents), which Robolectric does not have. Document "primary:a/b"
 * is the file a/b of Robolectric's external storage, so the app's SAF helpers can look the
 * picked tree up, list it and write into it as on a device.
 */
class ExternalStorageDocuments : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"

        /** Registers the provider as Android lists documents providers, and creates it. */
        fun install(app: Application) {
            // The permissions, export flag and URI grants are set as a system documents provider
            // declares them. The package name is that of the external storage package.
            val info = ProviderInfo().apply {
                authority = AUTHORITY
                packageName = "com.android.externalstorage"
                name = ExternalStorageDocuments::class.java.name
                exported = true
                grantUriPermissions = true
                readPermission = Manifest.permission.MANAGE_DOCUMENTS
                writePermission = Manifest.permission.MANAGE_DOCUMENTS
            }
            // With this resolve info, a query for DocumentsContract.PROVIDER_INTERFACE finds this
            // provider.
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(DocumentsContract.PROVIDER_INTERFACE), ResolveInfo().apply { providerInfo = info }
            )
            Robolectric.buildContentProvider(ExternalStorageDocuments::class.java).create(info)
        }

        /**
         * Used by query when the caller passes no projection.
         */
        private val DOCUMENT_COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE
        )
    }

    /**
     * The path is everything after the first ':'. "primary:a/b" gives a/b under the storage root,
     * and "primary:" gives the root itself. An id with no ':' is taken whole as the path.
     */
    private fun fileOf(documentId: String) =
        File(Environment.getExternalStorageDirectory(), documentId.substringAfter(':'))

    /**
     * Removes the storage root's path and any leading slash, so <root>/a/b gives "primary:a/b" and
     * the root gives "primary:".
     */
    private fun idOf(file: File) =
        "primary:" + file.absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath).trimStart('/')

    /**
     * Builds all six column values, then adds them in projection order. A requested column not in
     * this set gets null.
     */
    private fun addRow(cursor: MatrixCursor, projection: Array<out String>, file: File) {
        val mime = typeOf(file)
        // Every document can be written, deleted and renamed. Folders can also have documents
        // created in them.
        val flags = Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE or Document.FLAG_SUPPORTS_RENAME or
            (if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else 0)
        val values = mapOf<String, Any>(
            Document.COLUMN_DOCUMENT_ID to idOf(file), Document.COLUMN_MIME_TYPE to mime,
            Document.COLUMN_DISPLAY_NAME to file.name, Document.COLUMN_LAST_MODIFIED to file.lastModified(),
            Document.COLUMN_FLAGS to flags, Document.COLUMN_SIZE to file.length()
        )
        cursor.addRow(projection.map { values[it] })
    }

    /**
     * A file with an unknown or missing extension gets application/octet-stream.
     */
    private fun typeOf(file: File) = if (file.isDirectory) Document.MIME_TYPE_DIR
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"

    override fun onCreate() = true

    /** A document, or with ".../children" the documents of a folder (the tree uris DocumentFile uses). */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: DOCUMENT_COLUMNS
        val file = fileOf(DocumentsContract.getDocumentId(uri))
        return MatrixCursor(columns).apply {
            // For a children uri, listFiles is null when the folder is missing or is a file, and
            // the cursor stays empty. For a plain document uri, a missing file gives an empty
            // cursor, not an error.
            if (uri.lastPathSegment == "children") file.listFiles()?.forEach { addRow(this, columns, it) }
            else if (file.exists()) addRow(this, columns, file)
        }
    }

    override fun getType(uri: Uri): String = typeOf(fileOf(DocumentsContract.getDocumentId(uri)))

    /**
     * parseMode turns mode strings such as "r", "w" or "rw" into ParcelFileDescriptor flags.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    /** DocumentsContract's create, rename and delete calls. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Every handled call carries the document's uri in EXTRA_URI; without it the call answers
        // null.
        val uri = extras?.getParcelable<Uri>(DocumentsContract.EXTRA_URI) ?: return null
        val file = fileOf(DocumentsContract.getDocumentId(uri))
        // The answer uri is built under the same tree as the request, so DocumentFile can keep
        // using the tree grant.
        val tree = DocumentsContract.getTreeDocumentId(uri)
        fun answer(result: File) = Bundle().apply {
            putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(
                DocumentsContract.buildTreeDocumentUri(AUTHORITY, tree), idOf(result)))
        }
        return when (method) {
            "android:createDocument" -> {
                // The display name is used as the file name inside the target folder. A folder
                // mime type makes directories, and anything else makes an empty file.
                val created = File(file, extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
                if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) created.mkdirs() else created.createNewFile()
                answer(created)
            }
            "android:renameDocument" -> {
                // The new name stays in the same parent folder.
                val renamed = File(file.parentFile, extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
                file.renameTo(renamed)
                answer(renamed)
            }
            "android:deleteDocument" -> {
                // Deletes folders with all their contents, and returns no bundle.
                file.deleteRecursively()
                null
            }
            else -> null
        }
    }

    /**
     * Writes go through openFile and call, so these ContentProvider methods do nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
