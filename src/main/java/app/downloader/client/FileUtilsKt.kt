/*
 * Helpers for naming and sizing downloads: cleaning a name, picking the next free "(n)" variant of
 * a path, reading an extension, formatting byte counts, building a user-agent string, and guessing
 * a file name for a download. nextAvailableName uses withOneBeforeExtension, which uses
 * getUrlExtension and getFileExtension. guessFileName tries the Content-Disposition header, then
 * the URL's last path segment, then "downloadfile", and finally settles the extension from the
 * MIME type.
 */
package app.downloader.client

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.webkit.MimeTypeMap
import instadownload.advanceddownloader.com.R
import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Diacritics are removed by NFD decomposition followed by dropping combining marks, so "café"
 * becomes "cafe".
 */
fun sanitizeFileName(inputName: String): String {
    val temp = if (!TextUtils.isEmpty(inputName)) {
        Normalizer.normalize(inputName, Normalizer.Form.NFD)
            .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
    } else {
        ""
    }

    // Trimming happens before the replacement, so a trailing "?" becomes a trailing space, as in
    // "a?" giving "a ".
    val fileName = temp.replace("\n", "").trim()
        .replace("[|?*<\":>+\\[\\]/'#!]".toRegex(), " ")
    // Drops every character outside letters, marks, numbers, punctuation, separators, format and
    // surrogate code points.
    return fileName.replace("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]".toRegex(), "")
}

/**
 * Recurses until a non-existing path is found, e.g. "/d/a(3).mp4" gives "/d/a(4).mp4", and if that
 * exists, "/d/a(5).mp4".
 */
fun nextAvailableName(fileToDuplicate: String): String {
    var newName: String
    val file = File(fileToDuplicate)
    val fileExt = file.extension
    file.nameWithoutExtension.also {
        val lastChar = it.lastIndexOf(")")
        val firstChar = it.lastIndexOf("(")
        // A name with no "(" or whose last "(" comes after its last ")" gets "(1)" inserted before
        // the extension.
        if (firstChar < 0 || firstChar >= lastChar) {           //"filename.ext" or "filename.ext("
            newName = withOneBeforeExtension(fileToDuplicate)
        } else {                                            //"filename(3).ext"
            val numPartStr = try {
                it.substring(firstChar + 1, lastChar)
            } catch (e: Throwable) {
                null
            }
            // Non-numeric or overflowing text inside the parentheses, and a value of exactly
            // Int.MAX_VALUE, all fall back to adding "(1)", as in "a(x).mp4" giving "a(x)(1).mp4".
            // This also keeps iteration + 1 from overflowing.
            val iteration = numPartStr?.toIntOrNull() ?: Int.MAX_VALUE
            newName = if (iteration != Int.MAX_VALUE) {
                "${it.run { substring(0, firstChar) }}(${iteration + 1})${if (fileExt.isEmpty()) "" else ".$fileExt"}".run {
                    // The input must include a directory, because parent is asserted non-null
                    // here.
                    File(file.parent!!, this).absolutePath
                }
            } else {                                    //"filename(asd).ext"
                withOneBeforeExtension(fileToDuplicate)
            }
        }
    }
    if (File(newName).exists()) {
        // When the candidate resolves to the input's own path, another "(1)" is inserted instead
        // of recursing.
        if (File(newName).absolutePath != file.absolutePath) {
            newName = nextAvailableName(newName)
        } else {
            newName = withOneBeforeExtension(newName)
        }
    }
    return newName
}

/**
 * Puts "(1)" before the extension, whatever its case: "/d/a.MP4" becomes "/d/a(1).MP4". A path
 * without an extension gets it at the end.
 */
private fun withOneBeforeExtension(path: String): String {
    val extension = getUrlExtension(path)
    if (extension.isNullOrEmpty()) return "$path(1)"
    val at = path.lastIndexOf(extension, ignoreCase = true)
    return path.substring(0, at) + "(1)" + path.substring(at)
}

/**
 * Returns the extension with a leading dot and lowercased, or "" when none is found, never null.
 * For example, "/d/a.MP4" gives ".mp4".
 */
fun getUrlExtension(url: String): String? {
    var type: String = ""
    // For URL-shaped input, MimeTypeMap's URL parsing is tried first. If it gives nothing, the
    // code falls back to the text after the last dot.
    if (Patterns.WEB_URL.matcher(url).matches()) {
        val temp = MimeTypeMap.getFileExtensionFromUrl(url)
        type = if (temp.isNullOrEmpty()) {
            getFileExtension(url)
        } else temp
    } else {
        type = getFileExtension(url)
    }
    return (if (type.isNotEmpty()) ".$type" else "")
        .lowercase()
}

/**
 * Takes the text after the last dot and lowercases it, so "x.tar.GZ" gives "gz".
 */
fun getFileExtension(fileName: String): String {
    val lastDot = fileName.lastIndexOf('.')
    return if (lastDot >= 0) {
        fileName.substring(lastDot + 1)
    } else {
        ""
    }.lowercase()
}

/**
 * Uses binary units, so 1536 gives "1.5 KB" and 1023 gives "1023 B", while a negative size gives
 * "na". Locale.US keeps the decimal separator a dot.
 */
fun formatFileSize(size: Long): String {
    if (size < 0)
        return "na"
    val kb = size / 1024.0F
    val mb = kb / 1024.0F
    val gb = mb / 1024.0F

    return if (gb >= 1.0F) {
        String.format(Locale.US, "%.1f GB", gb)
    } else if (mb >= 1.0F) {
        String.format(Locale.US, "%.1f MB", mb)
    } else if (kb >= 1.0F) {
        String.format(Locale.US, "%.1f KB", kb)
    } else {
        String.format(Locale.US, "%d B", size)
    }
}

fun getUserAgent(context: Context): String {
    // The resource is formatted with the OS release, model and display build strings, in that
    // order.
    return context.getString(
        R.string.user_agent_string,
        android.os.Build.VERSION.RELEASE,
        android.os.Build.MODEL, android.os.Build.DISPLAY
    )
}

fun guessFileName(
    url: String,
    contentDisposition: String?,
    mimeType: String?
): String {
    var fileName: String? = ""
    var extension = ""
    // fileName starts empty, so this block runs whenever a header is present.
    if (fileName.isNullOrEmpty() && contentDisposition != null) {
        try {
            // Group 1 captures an optional quote and \1 requires the same closing one, so
            // 'attachment; filename="a.pdf"' yields "a.pdf". Headers without the "attachment;"
            // prefix go to ContentDispositionParser.
            fileName = Pattern
                .compile(
                    "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*", Pattern.CASE_INSENSITIVE
                )
                .matcher(
                    contentDisposition
                )
                .run {
                    if (find()) {
                        group(2)?.replace("\"", "")?.trim()
                    } else {
                        // full header parse when the simple attachment pattern does not match
                        ContentDispositionParser.parse(contentDisposition).fileName
                    }
                }


        } catch (e: Throwable) {
            Timber.d(e)
            fileName = ""
        }

        // Only the part after the last "/" is kept. A header name without an extension skips the
        // URL step and gets its extension from the MIME rules below.
        if (!fileName.isNullOrEmpty()) {
            var index = fileName.lastIndexOf('/') + 1
            if (index > 0) {
                fileName = fileName.substring(index)
            }
            val fileExtension = java.io.File(fileName).extension
            if (fileExtension.isNotEmpty()) {
                return fileName
            }
        }
    }
    if (fileName.isNullOrEmpty()) {
        var decodedUrl = Uri.decode(url)
        var index: Int
        if (decodedUrl != null) {
            index = decodedUrl.indexOf('?')
            if (index > 0) {
                decodedUrl = decodedUrl.substring(0, index)
            }
            if (!decodedUrl.endsWith("/")) {
                index = decodedUrl.lastIndexOf('/') + 1
                if (index > 0) {
                    fileName = decodedUrl.substring(index)
                }
            }
        }
    }
    if (fileName.isNullOrEmpty()) {
        fileName = "downloadfile"
    }
    val dotIndex = fileName.lastIndexOf('.')
    // With no dot, the MIME type's extension is used when known. Otherwise text/html gives
    // ".html", other text gives ".txt", video types give ".mp4" and everything else gives ".bin".
    if (dotIndex < 0) {
        if (mimeType != null) {
            val webExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            if (webExtension != null) {
                extension = webExtension
            }
            if (extension.isNotEmpty()) {
                extension = ".$extension"
            }
        }
        if (extension.isEmpty()) {
            if (mimeType != null && mimeType.lowercase().startsWith("text/")) {
                if (mimeType.equals("text/html", ignoreCase = true)) {
                    extension = ".html"
                } else {
                    extension = ".txt"
                }
            } else if (mimeType != null && mimeType.lowercase().startsWith("video")) {
                extension = ".mp4"
            } else {
                extension = ".bin"
            }
        }
    } else {
        // For a non-application MIME type that disagrees with the name's extension, the MIME's own
        // extension replaces it, so "a.txt" with "image/png" gives "a.png".
        if (mimeType != null && !mimeType.isEmpty() && !mimeType.contains("application/")) {
            val extensionMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dotIndex + 1))
            if (extensionMimeType != null && !extensionMimeType.equals(mimeType, ignoreCase = true)) {
                val webExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                if (webExtension != null) {
                    extension = webExtension
                }
                if (extension.isNotEmpty()) {
                    extension = ".$extension"
                }
            }
            if (extension.isEmpty()) {
                extension = fileName.substring(dotIndex)
            }
            fileName = fileName.substring(0, dotIndex)
        } else {
            // Rebuilds the existing extension, so "a." stays "a." through the fallback on the next
            // lines.
            extension = fileName.substring(dotIndex + 1)
            if (extension.isNotEmpty()) {
                extension = ".$extension"
            }
            if (extension.isEmpty()) {
                extension = fileName.substring(dotIndex)
            }
            fileName = fileName.substring(0, dotIndex)
        }
    }
    return "$fileName$extension"
}
