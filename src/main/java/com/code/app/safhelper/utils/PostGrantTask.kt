package com.code.app.safhelper.utils

import android.content.Context
import android.content.Intent
import androidx.documentfile.provider.DocumentFile
import timber.log.Timber

/**
 * Run on a background thread after a folder grant was taken (SAFManager.onActivityResult).
 * Android keeps only a limited number of persisted grants per app, so grants whose folder can no
 * longer be reached (a removed card, a deleted folder) are released; the grants that still work
 * are kept as they are.
 */
class PostGrantTask(private val context: Context) : () -> Unit {
    override fun invoke() {
        val resolver = context.contentResolver
        for (permission in getSortedPersistedPermissions(context)) {
            try {
                val tree = DocumentFile.fromTreeUri(context, permission.uri)
                if (tree == null || !tree.exists()) {
                    resolver.releasePersistableUriPermission(
                        permission.uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
            } catch (t: Throwable) {
                Timber.d(t)
            }
        }
    }
}
