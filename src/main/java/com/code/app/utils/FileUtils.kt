/*
 * Helpers for file names, the download folder and the texts in download rows. formatFileSize does
 * the size maths that formatProgress and formatSpeed reuse, and getUrlExtension falls back on
 * getFileExtension. Formatted numbers use Locale.US, so they read the same in any device language.
 */
package com.code.app.utils

import android.os.Environment
import android.util.Patterns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Locale

object FileUtils {
    val decimalFormat = DecimalFormat(".##")

    /**
     * Strips accents by NFD decomposition, then removes newlines, path and shell characters and
     * anything outside the kept Unicode classes, emoji among them, and collapses whitespace. For
     * example, "Café: Ünïon?" becomes "Cafe Union".
     */
    fun sanitizeFileName(inputName: String): String {
        var name = if (inputName.isNotEmpty()) {
            val normalized = Normalizer.normalize(inputName, Normalizer.Form.NFD)
            normalized.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        } else ""

        name = name.replace("\n", "").trim()
        name = name.replace("[\\\\|?*<\":>+\\[\\]/'#!]".toRegex(), "")
        name = name.replace("[^\\p{L}\\p{N}\\p{P}\\p{Z}\\p{Sm}\\p{Sc}\\p{Sk}\\p{Pi}\\p{Pf}\\p{Pc}\\p{Mc}]".toRegex(), "")
        name = name.replace("\\s+".toRegex(), " ")

        return name.trim()
    }

    fun getDownloadFolder(): File {
        var dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        if (!dir.exists()) dir = Environment.getExternalStorageDirectory()
        return dir
    }

    fun formatProgress(processed: Long, total: Long): String {
        // Returns an empty string for a zero or negative total; 512000 of 2097152 bytes gives "500
        // KB / 2 MB".
        if (total <= 0) return ""
        return String.format(Locale.US, "%s / %s", formatFileSize(processed), formatFileSize(total))
    }

    fun getUrlExtension(url: String, withDot: Boolean): String {
        var ext: String? = if (Patterns.WEB_URL.matcher(url).matches()) {
            MimeTypeMap.getFileExtensionFromUrl(url)
        } else {
            getFileExtension(url)
        }

        // A null or empty result falls back to the first-dot rule applied to the whole string.
        if (ext.isNullOrEmpty()) ext = getFileExtension(url)

        return if (withDot && ext.isNotEmpty()) ".$ext".lowercase(Locale.getDefault()) else ext.lowercase(Locale.getDefault())
    }

    fun getFileExtension(fileName: String): String {
        // Takes everything after the first dot, so "clip.tar.gz" gives "tar.gz"; a name without a
        // dot gives an empty string.
        val dotIndex = fileName.indexOf('.')
        val ext = if (dotIndex >= 0) fileName.substring(dotIndex + 1) else ""
        return ext.lowercase(Locale.getDefault())
    }

    fun formatFileSize(size: Long): String {
        if (size < 0) return "na"

        // Only GB keeps decimals and smaller units truncate, so 1536 bytes is "1 KB" and
        // 1610612736 bytes is "1.50 GB".
        val kb = size / 1024f
        val mb = kb / 1024f
        val gb = mb / 1024f

        return when {
            gb >= 1 -> String.format(Locale.US, "%.2f GB", gb)
            mb >= 1 -> String.format(Locale.US, "%d MB", mb.toInt())
            kb >= 1 -> String.format(Locale.US, "%d KB", kb.toInt())
            else -> String.format(Locale.US, "%d B", size)
        }
    }

    // Added for the download rows (DownloadItemView): ETA, percent and speed texts.

    /** Remaining time of a download from milliseconds: "1h 2m", "3m 20s", "45s"; empty when unknown. */
    fun formatETA(etaMillis: Long): String {
        if (etaMillis < 0) return ""
        // Integer division drops the leftover milliseconds, so anything under a second prints
        // "0s"; 3725000 ms gives "1h 2m".
        val seconds = etaMillis / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return when {
            hours > 0 -> String.format(Locale.US, "%dh %dm", hours, minutes)
            minutes > 0 -> String.format(Locale.US, "%dm %ds", minutes, secs)
            else -> String.format(Locale.US, "%ds", secs)
        }
    }

    /**
     * Prints the value as given, with no clamping to the range 0 to 100.
     */
    fun formatProgressPercent(percent: Int): String {
        return String.format(Locale.US, "%d%%", percent)
    }

    /** Bytes per second as "1 MB/s"; empty when unknown. */
    fun formatSpeed(bytesPerSecond: Long): String {
        if (bytesPerSecond < 0) return ""
        return formatFileSize(bytesPerSecond) + "/s"
    }
}
