/*
 * Muxes a video temp file and an audio temp file into one output and returns the output path. The
 * muxer is chosen at runtime: the FFmpeg-backed class is loaded by name when it is present, and
 * FallbackMuxer is used otherwise. The mux writes to a path built by playlistDownload, and the
 * result is then moved to outputFile. If the move fails, the thrown error carries storage and
 * permission details.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.utils.getExternalCacheRoots
import com.code.app.safhelper.utils.getSortedPersistedPermissions
import instadownload.advanceddownloader.com.R
import java.io.IOException
import mediaprocess.FallbackMuxer
import mediaprocess.MediaMuxer
import timber.log.Timber

/** Muxes the video and audio temp files and moves the result to the output file. */
suspend fun muxing(playlistDownload: PlaylistDownload, videoTmpFile: String, audioTmpFile: String, outputFile: String): String {
    val mediaMuxer: MediaMuxer = try {
        // Only ClassNotFoundException leads to the fallback; a missing no-arg constructor or a
        // loaded class that is not a MediaMuxer still throws.
        val ffmpegProcessClass = Class.forName("com.code.app.ffmpegmediaprocess.FFMpegMediaProcess")
        val instance = ffmpegProcessClass.getConstructor().newInstance() as MediaMuxer
        instance
    } catch (classNotFoundException: ClassNotFoundException) {
        Timber.i("FFMpegProcessClass not found")
        FallbackMuxer()
    }
    Timber.d("Muxing video and audio using ${mediaMuxer.javaClass}")

    val finalOutputPathUri = playlistDownload.buildOutputPath("muxed_output.mp4")

    if (playlistDownload.storage.fileExists(finalOutputPathUri)) {
        playlistDownload.storage.canAccess(playlistDownload.context, finalOutputPathUri)
    }

    // perform muxing process
    mediaMuxer.mux(videoTmpFile, audioTmpFile, finalOutputPathUri)

    // move the result of muxing to the final output
    if (!playlistDownload.storage.moveFile(finalOutputPathUri, outputFile, playlistDownload.context)) {
        // If collecting these details throws, a localized permission message is thrown instead.
        val exception = try {
            val sortedPermissions = getSortedPersistedPermissions(playlistDownload.context)
            val permissionString = sortedPermissions.joinToString { it.uri.toString() }
            val storageInfo = playlistDownload.storage.getStorageInfo(playlistDownload.context, outputFile)
            IOException("Could not create out stream for $outputFile, perm path: ${storageInfo?.rootDocumentPath}, granted perms: [$permissionString], ext paths: [${getExternalCacheRoots(playlistDownload.context).joinToString()}]")
        } catch (e: Throwable) {
            Exception(playlistDownload.context.getString(R.string.error_permission_not_granted), null)
        }
        throw exception
    }

    return outputFile
}
