/*
 * Implements many single-method callback and factory interfaces in one class, with the int tag
 * picked at construction choosing the branch inside the methods that branch. Bundle methods
 * rebuild media metadata, clipping, playback parameters or ad playback state from keyed Bundle
 * fields. The database function joins transport contexts to events. The extractor factories return
 * Matroska or TS extractors. The remaining methods ignore tag: they notify a DRM event dispatcher,
 * log a completed task, parse JSON, read the target SDK, score codecs or do nothing on release.
 */
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.util.JsonReader
import ads.AdPlaybackState
import com.applovin.exoplayer2.MediaItem
import com.applovin.exoplayer2.PlaybackParameters
import com.applovin.exoplayer2.drm.DrmSessionEventListener
import com.applovin.exoplayer2.extractor.Extractor
import com.applovin.exoplayer2.extractor.ExtractorsFactory
import com.applovin.exoplayer2.extractor.ExtractorsFactoryDefaults
import com.applovin.exoplayer2.extractor.mkv.MatroskaExtractor
import com.applovin.exoplayer2.extractor.ts.TsExtractor
import com.applovin.exoplayer2.util.Consumer
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Rating
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import drm.DrmSessionManager
import function.Function
import json.JsonTransform
import timber.log.Timber
import mediacodec.MediaCodecInfo
import mediacodec.MediaCodecUtil
import persistence.SQLiteEventStore
import platforminfo.LibraryVersionComponent
import util.Util

/**
 * Tag values read: apply uses 0 versus any other value, createFromBundle uses 1, 2 or any other
 * value, fromBundle uses 9 versus any other value, and the no-argument createExtractors uses 4
 * versus any other value.
 */
class TaggedDispatcher(@JvmField val tag: Int) : Function<Any?, Any?>,
    com.applovin.exoplayer2.Bundleable.Creator<com.applovin.exoplayer2.Bundleable>, Consumer<Any>, ExtractorsFactory,
    OnCompleteListener<Void?>, SQLiteEventStore.Function<Any?, Any?>, Bundleable.Creator<Bundleable>,
    DrmSessionManager.DrmSessionReference, MediaCodecUtil.ScoreProvider<Any>,
    LibraryVersionComponent.VersionExtractor<Context>, JsonTransform.ObjectParser<Any?> {
    /**
     * The argument must be a DrmSessionEventListener.EventDispatcher, or the cast throws
     * ClassCastException.
     */
    override fun accept(obj: Any) {
        (obj as DrmSessionEventListener.EventDispatcher).notifyEvent()
    }

    override fun apply(obj: Any?): Any? {
        return when (tag) {
            0 -> null
            else -> {
                // The join keeps only transport contexts that have at least one row in events;
                // DISTINCT removes the repeats caused by several events sharing a context. The
                // cursor and DataAdapter(8) are both handed to tryWithCursor, which produces the
                // result.
                return SQLiteEventStore.tryWithCursor(
                    (obj as SQLiteDatabase).rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf()
                    ), DataAdapter(8)
                )
            }
        }
    }

    override fun onComplete(task: Task<Void?>) {
        // The Tasks API calls this on both success and failure; the task is not inspected, so the
        // same debug line is logged either way.
        Timber.d("Remote config params changes updated")
    }

    override fun parseJson(reader: JsonReader): Any? {
        return JsonTransform.parseEntry(reader)
    }

    override fun getTargetSdkVersion(context: Context): String {
        val info = context.getApplicationInfo()
        // A null ApplicationInfo gives an empty string; otherwise the number is turned into text,
        // for example 33 becomes "33".
        return if (info != null) info.targetSdkVersion.toString() else ""
    }

    override fun createFromBundle(bundle: Bundle): com.applovin.exoplayer2.Bundleable {
        return when (tag) {
            // Tag 1 gives clipping properties, tag 2 gives playback parameters, and any other tag,
            // including 0, gives ad playback state.
            1 -> MediaItem.ClippingProperties.fromBundle(bundle)
            2 -> PlaybackParameters.fromBundle(bundle)
            else -> com.applovin.exoplayer2.source.ads.AdPlaybackState.fromBundle(bundle)
        }
    }

    override fun fromBundle(bundle: Bundle): Bundleable {
        // Index used only by the ad group loop below.
        var i = 0
        return when (tag) {
            9 -> {
                // Tag 9 rebuilds MediaMetadata from keys made by keyForField(n). Char sequences,
                // URIs and the extras bundle are read directly, so an absent key leaves null.
                val builder = MediaMetadata.Builder()
                builder.title = bundle.getCharSequence(MediaMetadata.keyForField(0))
                builder.artist = bundle.getCharSequence(MediaMetadata.keyForField(1))
                builder.albumTitle = bundle.getCharSequence(MediaMetadata.keyForField(2))
                builder.albumArtist = bundle.getCharSequence(MediaMetadata.keyForField(3))
                builder.displayTitle = bundle.getCharSequence(MediaMetadata.keyForField(4))
                builder.subtitle = bundle.getCharSequence(MediaMetadata.keyForField(5))
                builder.description = bundle.getCharSequence(MediaMetadata.keyForField(6))
                builder.mediaUri = bundle.getParcelable<Uri>(MediaMetadata.keyForField(7))
                val byteArray = bundle.getByteArray(MediaMetadata.keyForField(10))
                val artworkDataType: Int? =
                    if (bundle.containsKey(MediaMetadata.keyForField(29))) bundle.getInt(MediaMetadata.keyForField(29)) else null
                // clone gives the builder its own copy of the bytes instead of sharing the
                // Bundle's array. The artwork type stays null rather than 0 when its key is
                // absent.
                builder.artworkData = byteArray?.clone()
                builder.artworkDataType = artworkDataType
                builder.artworkUri = bundle.getParcelable<Uri>(MediaMetadata.keyForField(11))
                builder.writer = bundle.getCharSequence(MediaMetadata.keyForField(22))
                builder.composer = bundle.getCharSequence(MediaMetadata.keyForField(23))
                builder.conductor = bundle.getCharSequence(MediaMetadata.keyForField(24))
                builder.genre = bundle.getCharSequence(MediaMetadata.keyForField(27))
                builder.compilation = bundle.getCharSequence(MediaMetadata.keyForField(28))
                builder.station = bundle.getCharSequence(MediaMetadata.keyForField(30))
                builder.extras = bundle.getBundle(MediaMetadata.keyForField(1000))
                val containsKey = bundle.containsKey(MediaMetadata.keyForField(8))
                // One creator decodes both ratings. Each rating is set only when its key is
                // present and the nested bundle is non-null.
                val ratingCreator: BundleCreator = Rating.CREATOR
                if (containsKey) {
                    val ratingBundle = bundle.getBundle(MediaMetadata.keyForField(8))
                    if (ratingBundle != null) {
                        builder.userRating = ratingCreator.fromBundle(ratingBundle) as Rating
                    }
                }
                if (bundle.containsKey(MediaMetadata.keyForField(9))) {
                    val ratingBundle = bundle.getBundle(MediaMetadata.keyForField(9))
                    if (ratingBundle != null) {
                        builder.overallRating = ratingCreator.fromBundle(ratingBundle) as Rating
                    }
                }
                // Each numeric and boolean field is set only when its key is present, because
                // Bundle.getInt would return 0 for a missing key and so overwrite the builder's
                // default.
                if (bundle.containsKey(MediaMetadata.keyForField(12))) {
                    builder.trackNumber = bundle.getInt(MediaMetadata.keyForField(12))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(13))) {
                    builder.totalTrackCount = bundle.getInt(MediaMetadata.keyForField(13))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(14))) {
                    builder.folderType = bundle.getInt(MediaMetadata.keyForField(14))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(15))) {
                    builder.isPlayable = bundle.getBoolean(MediaMetadata.keyForField(15))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(16))) {
                    builder.recordingYear = bundle.getInt(MediaMetadata.keyForField(16))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(17))) {
                    builder.recordingMonth = bundle.getInt(MediaMetadata.keyForField(17))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(18))) {
                    builder.recordingDay = bundle.getInt(MediaMetadata.keyForField(18))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(19))) {
                    builder.releaseYear = bundle.getInt(MediaMetadata.keyForField(19))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(20))) {
                    builder.releaseMonth = bundle.getInt(MediaMetadata.keyForField(20))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(21))) {
                    builder.releaseDay = bundle.getInt(MediaMetadata.keyForField(21))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(25))) {
                    builder.discNumber = bundle.getInt(MediaMetadata.keyForField(25))
                }
                if (bundle.containsKey(MediaMetadata.keyForField(26))) {
                    builder.totalDiscCount = bundle.getInt(MediaMetadata.keyForField(26))
                }
                MediaMetadata(builder)
            }
            else -> {
                // A missing list gives a zero-length group array. Otherwise each nested Bundle is
                // decoded in order, so group i comes from list element i.
                val parcelableArrayList = bundle.getParcelableArrayList<Bundle>(AdPlaybackState.keyForField(1))
                val adGroups: Array<AdPlaybackState.AdGroup?>
                if (parcelableArrayList == null) {
                    adGroups = arrayOfNulls(0)
                } else {
                    adGroups = arrayOfNulls(parcelableArrayList.size)
                    while (i < parcelableArrayList.size) {
                        adGroups[i] =
                            AdPlaybackState.AdGroup.CREATOR.fromBundle(parcelableArrayList[i]) as AdPlaybackState.AdGroup
                        i++
                    }
                }
                // A missing key gives 0 for the resume position and -9223372036854775807L for the
                // duration. getInt gives 0 for a missing removed-group count, and the first
                // constructor argument is passed as null.
                val adResumePositionUs = bundle.getLong(AdPlaybackState.keyForField(2), 0L)
                val contentDurationUs = bundle.getLong(AdPlaybackState.keyForField(3), -9223372036854775807L)
                val removedAdGroupCount = bundle.getInt(AdPlaybackState.keyForField(4))
                AdPlaybackState(null, adGroups, adResumePositionUs, contentDurationUs, removedAdGroupCount)
            }
        }
    }

    override fun createExtractors(): Array<Extractor> {
        return when (tag) {
            // Tag 4 gives Matroska extractors; every other tag gives TS extractors.
            4 -> MatroskaExtractor.newInstances()
            else -> TsExtractor.newInstances()
        }
    }

    override fun getScore(codecInfo: Any): Int {
        val codecName = (codecInfo as MediaCodecInfo).name
        // Names starting with either listed prefix score 1, for example "c2.android.aac.decoder".
        // The one exact raw audio decoder name scores -1 only below SDK 26, and 0 from 26 on;
        // every other name scores 0.
        return if (codecName.startsWith("OMX.google") ||
            codecName.startsWith("c2.android")
        ) 1 else (if (Util.SDK_INT < 26 && codecName.equals("OMX.MTK.AUDIO.DECODER.RAW")) -1 else 0)
    }

    override fun createExtractors(
        uri: Uri,
        responseHeaders: MutableMap<String, MutableList<String>>?
    ): Array<Extractor> {
        return when (tag) {
            // Both branches delegate to ExtractorsFactoryDefaults with this instance as the
            // factory, so the result does not depend on tag.
            4 -> ExtractorsFactoryDefaults.createExtractors(this, uri, responseHeaders)
            else -> ExtractorsFactoryDefaults.createExtractors(this, uri, responseHeaders)
        }
    }
    override fun release() {
    }
}
