/*
 * Copies metadata from the first TwitchVideo onto a MediaFile, spreads it to the child streams,
 * and for live streams makes sure an audio-only child is the last child.
 */
package com.code.data.datastore

import com.code.data.model.twitch.TwitchVideo
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber
import java.io.File

/**
 * Only the first entry of videos is read; fallbackId is used when that video has no id.
 */
class TwitchVideoMapper(
	val videos: List<TwitchVideo>,
	
	val fallbackId: String,
	
	val provider: TwitchDataStore,
	
	val parser: ContentParser,
) : Function<MediaFile, MediaFile> {
	
	override fun apply(mediaFile: MediaFile): MediaFile {
		// Map TwitchVideo to mediaFile first
		videos.firstOrNull()?.let { video ->
			mediaFile.id = video.id ?: fallbackId
			mediaFile.title = video.title ?: ""
			mediaFile.description = video.description
			mediaFile.thumbUrl = video.thumbnail ?: ""
			// Durations like "1h2m3s" become "1:2:3" and then [1,2,3], which gives 3723 seconds; a
			// part that fails to parse leaves 0.
			mediaFile.duration = video.duration?.let {
				var duration: Long = 0
				if (it.isNotEmpty()) {
					val fn = it.replace("[hm]".toRegex(), ":").replace("s", "").split(":")
					try {
						duration = if (fn.size > 2) {
							(fn[0].toLong() * 3600) + (fn[1].toLong() * 60) + fn[2].toLong()
						} else if (fn.size > 1) {
							(fn[0].toLong() * 60) + fn[1].toLong()
						} else {
							fn[0].toLong()
						}
					} catch (t: Throwable) {
						Timber.w("Error parsing duration ${t.message}")
					}
				}
				// The result is stored in milliseconds, so 3723 seconds becomes 3723000.
				duration * 1000
			} ?: 0
		}
		// Propagate metadata to children
		mediaFile.parentTitle = mediaFile.title
		mediaFile.title = mediaFile.title.replace(".", " ")
		// The children get the title after its dots are replaced, and their parentTitle holds that
		// same title, while the parent's parentTitle keeps the dots.
		mediaFile.children?.forEach {
			it.title = mediaFile.title
			it.duration = mediaFile.duration
			it.thumbUrl = mediaFile.thumbUrl
			it.isRegionDownloadable = mediaFile.isRegionDownloadable
			it.parentTitle = mediaFile.title
		}
		if (mediaFile.isLiveStream) {
			mediaFile.isRegionDownloadable = true
			// An audio-only child is recognised by "/audio_only" in its mediaUrl.
			val audioOnlyStream = mediaFile.children?.find { it.mediaUrl?.contains("/audio_only") == true }
			if (audioOnlyStream == null) {
				// Without one, a copy of the first child is made and added last, with its URL
				// rewritten by the parser's "audio_only" regex replacements.
				mediaFile.children?.firstOrNull()?.let { stream ->
					val streamCopy = stream.copy()
					streamCopy.resolution = getString(provider.context, "title_audio_only")
					parser.urlConverterExtra["audio_only"]?.forEach {
						streamCopy.mediaUrl = streamCopy.mediaUrl?.replace(it.key.toRegex(), it.value)
					}
					streamCopy.isVideo = false
					streamCopy.isAudio = true
					// The extension is swapped, so "clip.mp4" becomes "clip.m4a"; a title with no
					// extension gets ".m4a" added.
					val ext = File(streamCopy.title).extension
					if (ext.isEmpty()) {
						streamCopy.title = "${streamCopy.title}.m4a"
					} else {
						streamCopy.title = streamCopy.title.removeSuffix(ext) + "m4a"
					}
					val children = arrayListOf<MediaFile>()
					children.addAll(mediaFile.children ?: listOf())
					children.add(streamCopy)
					mediaFile.children = children
				}
			} else {
				// An existing audio-only child is taken out of its place and added back last with
				// the audio settings.
				val children = mediaFile.children?.filter {
					it.mediaUrl?.contains("/audio_only") == false
				}?.toCollection(ArrayList()) ?: ArrayList()
				children.add(audioOnlyStream.apply {
					resolution = getString(provider.context, "title_audio_only")
					isVideo = false
					isAudio = true
					val ext = File(title).extension
					if (ext.isEmpty()) {
						title = "${title}.m4a"
					} else {
						title = title.removeSuffix(ext) + "m4a"
					}
				})
				mediaFile.children = children
			}
		}
		return mediaFile
	}
	
	
}
