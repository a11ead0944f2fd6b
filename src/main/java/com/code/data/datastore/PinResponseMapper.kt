/*
 * Converts a parsed PinterestResponse into one MediaFile, emitted through flowableFrom. The pin id
 * comes from the final URL, and the pin data is then searched in three places of the response in
 * turn. A missing id or missing pin is reported through store.errorReport and thrown. Carousel and
 * story pins become a parent with child files, others a single file.
 */
package com.code.data.datastore

import android.webkit.URLUtil
import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * A [Function] that maps [PinterestResponse] instances to [MediaFile] objects.
 *
 * @property store a [PinterestService] instance used for converting the input
 */
class PinResponseMapper(
    private val store: PinterestService,
    private val selector: ContentSelector,
    private val finalUrl: String,
    private val mediaUrl: String,
) : Function<PinterestResponse, Flowable<MediaFile>> {
    override fun apply(it: PinterestResponse) = flowableFrom {
        // The id is read from finalUrl, not mediaUrl; both appear in the error text so each
        // address shows up in the report.
        val pinId = PinterestService.extractPostId(finalUrl, selector)
        if (pinId.isNullOrEmpty()) {
            val error = "Could not get Pin id $mediaUrl -> $finalUrl"
            store.errorReport.report(Exception(error))
            throw Exception(error)
        } else {
            // Lookup order: the pins map keyed by id, then the first pin-page resource whatever
            // its key, then resourceResponses; each later source is tried only while dataPin is
            // still null, and if several PinResource entries exist the last one wins because the
            // loop never stops early.
            var dataPin = it.pins?.get(pinId)

            if (dataPin == null) dataPin =
                it.resources?.data?.pinPageResource?.values?.firstOrNull()?.data
            if (dataPin == null) for (r in it.resourceResponses.orEmpty())
                when (r.name) {
                    "PinResource" -> dataPin = r.response?.data
                }

            if (dataPin == null) {
                val error = "Pin not found $mediaUrl -> $finalUrl"
                store.errorReport.report(Exception(error))
                throw Exception(error)
            } else {
                val mapper = store.mapper
                var mediaFile: MediaFile

                if (dataPin.carousel != null) {
                    mediaFile = mapper.mapPinParent(dataPin)
                    val mediaFiles = mutableListOf<MediaFile>()

                    dataPin.carousel?.carouselSlots?.forEach { slot ->
                        mapper.addMediaFile(
                            mediaFiles, mapper.mapPin(slot)
                        )
                    }

                    // Each child is titled from the file name guessed from its media URL, or its
                    // thumb URL when the media URL is null or empty, with the extension and
                    // surrounding spaces removed; for example a URL ending in abc.jpg gives abc.
                    mediaFiles.forEach { m ->
                        m.title = URLUtil.guessFileName(
                            m.mediaUrl?.takeIf { url -> url.isNotEmpty() } ?: m.thumbUrl, null, null
                        ).substringBeforeLast(".", "").trim()
                    }

                    mediaFile.children = mediaFiles
                } else if (dataPin.storyPinData != null) {
                    mediaFile = mapper.mapPinParent(dataPin)
                    val mediaFiles = mutableListOf<MediaFile>()

                    // Per page, blocks win over the page video, and the page video, used only when
                    // its videoList is non-empty, wins over the page image; one block can add both
                    // its image and its video.
                    dataPin.storyPinData?.pages?.forEach { page ->
                        if (!page.blocks.isNullOrEmpty()) page.blocks?.forEach { block ->
                            block.image?.let { image ->
                                mapper.addMediaFile(
                                    mediaFiles,
                                    mapper.mapImages(image.images, true)
                                )
                            }
                            block.video?.let { video ->
                                mapper.addMediaFile(
                                    mediaFiles,
                                    mapper.mapVideo(video)
                                )
                            }
                        }
                        else if (!page.video?.videoList.isNullOrEmpty()) page.video?.let { video ->
                            mapper.addMediaFile(
                                mediaFiles,
                                mapper.mapVideo(video)
                            )
                        }
                        else page.image?.let { image ->
                            mapper.addMediaFile(
                                mediaFiles,
                                mapper.mapImages(image.images, true)
                            )
                        }
                    }

                    mediaFiles.forEach { m ->
                        m.title = URLUtil.guessFileName(
                            m.mediaUrl?.takeIf { url -> url.isNotEmpty() } ?: m.thumbUrl, null, null
                        ).substringBeforeLast(".", "").trim()
                    }

                    mediaFile.children = mediaFiles
                } else mediaFile = mapper.mapPin(dataPin)

                // Only a childless video with no media URL reaches here; isYoutube needs the link
                // to match a youtu.be, embed, v or watch form with an 11-character id, while
                // isEmbedded is set for any non-empty link.
                if (mediaFile.isVideo && mediaFile.mediaUrl.isNullOrEmpty()
                    && mediaFile.children.isNullOrEmpty()
                ) {
                    val link = mediaFile.link
                    mediaFile.isYoutube =
                        link != null && Regex(
                            "^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$"
                        ).matches(link)
                    if (!mediaFile.link.isNullOrEmpty()) mediaFile.isEmbedded = true
                }
                mediaFile
            }
        }
    }
}
