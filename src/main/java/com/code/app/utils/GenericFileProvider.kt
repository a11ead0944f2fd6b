/*
 * Turns a file path into a shareable URI and launches an activity for it with a chosen intent
 * action, showing a toast when that fails. viewFile and shareFile only pick the action for
 * openFile. openFile builds the URI, then either targets one package's launch intent or falls back
 * to the generic intent from createSendIntent. createSendIntent attaches the URI as stream, clip
 * data and data, plus read/write grant flags, so the receiving app can open it.
 */
package com.code.app.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import ui.ActivityUtils
import androidx.fragment.app.FragmentActivity
import compat.ShareIntentCompat
import instadownload.advanceddownloader.com.R
import java.io.File
import timber.log.Timber
import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider() {

    companion object IntentLauncher {
        fun createSendIntent(context: FragmentActivity, uri: Uri, action: String, mimeType: String?): Intent {
            // An explicit mimeType wins; otherwise the type comes from the URI's extension, and
            // stays null when there is no extension or it is not in the MimeTypeMap table.
            val fileType = mimeType ?: FileUtils.getUrlExtension(uri.toString(), false)?.let {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
            }
            val i = Intent()
            i.setAction(Intent.ACTION_SEND)
            // Each value is stored under both the androidx and the support-library key, so
            // receivers that read either key find the caller.
            i.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
            i.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            var callingActivity: ComponentName? = null
            // This shadows the FragmentActivity parameter with a plain Context so the loop can
            // step down through baseContext.
            var context: Context = context

            // Walk the wrapper chain to find the hosting activity
            while (context is ContextWrapper) {
                if (context is Activity) {
                    callingActivity = context.componentName
                    break
                }
                context = context.baseContext
            }
            if (callingActivity != null) {
                i.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity)
                i.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity)
            }
            // With one URI the single-item branch below sets EXTRA_STREAM and also copies the URI
            // into clip data.
            val stream = arrayListOf(uri)

            i.setType(fileType)
            when (stream.size) {
                0, 1 -> {
                    // Share a single item
                    i.action = Intent.ACTION_SEND
                    if (stream.isNotEmpty()) {
                        i.putExtra(Intent.EXTRA_STREAM, stream[0])
                        ShareIntentCompat.addStreamsToClipData(i, stream)
                    } else {
                        i.removeExtra(Intent.EXTRA_STREAM)
                        ShareIntentCompat.clearClipData(i)
                    }
                }
                else -> {
                    // Share multiple items
                    i.action = Intent.ACTION_SEND_MULTIPLE
                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream)
                    ShareIntentCompat.addStreamsToClipData(i, stream)
                }
            }

            // The last action set wins, so openFile(..., ACTION_VIEW) returns a view intent that
            // still carries the send extras. The grant flags give the resolved app read and write
            // access to the URI.
            i.setAction(action).setDataAndType(uri, fileType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            return i
        }

        fun openFile(context: FragmentActivity, filePath: String, action: String, packageName: String? = null, mimeType: String? = null, errorMsg: String? = null) {
            try {
                val packageManager = context.packageManager

                val file = File(filePath)

                val uri = when {
                    filePath.startsWith("file://") || filePath.startsWith("content://") -> Uri.parse(filePath)
                    else -> {
                        FileProvider.getUriForFile(context, "instadownload.advanceddownloader.com.fileprovider", file)
                    }
                }

                val intent = when {
                    packageName == null || packageName.isEmpty() -> {
                        createSendIntent(context, uri, action, mimeType)
                    }
                    else -> {
                        // The grant is made before launching, because the launch intent targets
                        // this package directly.
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        // This is null when the package has no launchable activity; the let below
                        // then switches to the generic intent.
                        packageManager.getLaunchIntentForPackage(packageName)
                            ?.apply {
                                setAction(action)
                                putExtra(Intent.EXTRA_STREAM, uri)

                                val fileType = mimeType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)

                                // With no known type only data is set, leaving the receiving app
                                // to work out the content type.
                                if (fileType.isNullOrEmpty()) {
                                    data = uri
                                } else {
                                    setDataAndType(uri, fileType)
                                }
                            }
                    }
                }.let {
                    // A package-specific intent is kept only if some activity can handle it;
                    // otherwise openFile falls back to createSendIntent.
                    it?.takeIf { candidate -> candidate.resolveActivity(packageManager) != null }
                        ?: run {
                            createSendIntent(context, uri, action, mimeType)
                        }
                }

                // Even the fallback may match no app, so it is checked again before starting.
                if (intent.resolveActivity(packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    val msg = errorMsg ?: context.getString(R.string.error_no_app_handle)
                    ActivityUtils.toast(context, msg)
                    Timber.w("Could not resolve activity for intent %s", intent.toString())
                }
            } catch (e: Throwable) {
                Timber.e(e)
                val msg = errorMsg ?: context.getString(R.string.error_open_file)
                ActivityUtils.toast(context, msg)
            }
        }

        fun viewFile(context: FragmentActivity, filePath: String) {
            openFile(context, filePath, Intent.ACTION_VIEW)
        }

        fun shareFile(context: FragmentActivity, filePath: String) {
            openFile(context, filePath, Intent.ACTION_SEND)
        }
    }
}
