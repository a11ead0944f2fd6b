/*
 * Gathers unrelated helpers in one place. The open class implements single-method callback
 * interfaces from RxJava, Gson and Glide, and the app's session handler. Its companion exposes
 * static utilities for colors, URIs, timers, coroutines, SQL placeholders, path matching, theme
 * attributes and copying download records. No instance method reads or writes a field, so the
 * three companion instances behave alike in every role. The companion helpers share no state and
 * need no call order. The color helpers work on packed ARGB ints and convert to linear light where
 * blending needs it.
 */
package com.code.data.datastore

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.network.SessionHandler
import com.afollestad.materialdialogs.internal.button.shouldBeVisible
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.util.ByteBufferUtil
import com.google.android.material.resources.MaterialAttributes
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import com.google.gson.internal.ObjectConstructor
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.database.DownloadInfo
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.pow
import timber.log.Timber

/**
 * One object fills many unrelated callback roles; each override stands alone and keeps no state.
 * As a [SessionHandler] it holds Triller's built-in scrape scripts (ScrapperFactory).
 */
open class DataHelpers : io.reactivex.rxjava3.functions.Function<Throwable, Any>, SessionHandler, ObjectConstructor<Any>,
    Encoder<ByteBuffer> {

    /**
     * Any throwable is swallowed and replaced by a new empty ArrayList, so a stream that maps
     * errors to values through this keeps going with no items instead of failing.
     */
    override fun apply(error: Throwable): Any = ArrayList<Any>()

    /**
     * Each call returns a new, empty ConcurrentSkipListMap. The map is thread-safe and sorted by
     * key, so its keys must be mutually comparable, and it rejects null keys and values.
     */
    override fun construct(): Any = ConcurrentSkipListMap<Any, Any>()

    /**
     * Returns a fixed string literal; nothing is looked up or fetched.
     */
    override fun getAccessToken(): String {
        return "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5R2zZXkATf1IE6z0s8pB2nyGCLZIZYqAJ6BhmP61HpgkWq363A2ewRc8EywJCurl1TuJhKBXp4cNsKPKDkXDXhXGzJsdzZeSpt7QQoaSoPkeMAzSJMBjqfF4D73mQoJhAIks1TKCMX2UYC+0WwSBAlHeE+VvRyp2ylsAATPZlsv9k9hb1qUHH/ScisdSOtbvZrO5x7efQxayZZq8CxHc5P3l878jtbEznMa1DiNXtReNnbHr2s0o1/L2otzi3a2MUgH82maUMYPreuWKqrJSQF"
    }

    /**
     * Both session hooks do nothing, so the fixed values returned by the two getters are never
     * renewed or cleared.
     */
    override fun refreshSession() {}

    override fun clearSession() {}

    override fun getClientId(): String {
        return "bHhbzmMTNegc0Cc4zzMOzK90IrRhrmdgSm24NV7o8A0="
    }

    /**
     * Writes the buffer's bytes to the file through Glide's ByteBufferUtil and reports success as
     * true. An IOException is logged and turned into false; any other exception propagates to the
     * caller.
     */
    override fun encode(data: ByteBuffer, file: File, options: Options): Boolean {
        return try {
            ByteBufferUtil.toFile(data, file)
            true
        } catch (e: IOException) {
            // The debug message is emitted only when the tag's level is enabled, so a failed write
            // is otherwise silent apart from the false result.
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e)
            }
            false
        }
    }

    /**
     * The exception's toString is embedded in the message and logged at error level; it is not
     * rethrown.
     */
    fun onFailure(e: Exception) {
        val message = String.format("Could not sync active asset packs. %s", e)
        Timber.e(message)
    }

    /**
     * Every call creates a new single-thread executor. The caller owns it and must shut it down,
     * or its thread stays alive. It is returned as Any, so callers must cast it.
     */
    fun zza_3(): Any {
        val service = Executors.newSingleThreadExecutor()
        checkNotNull(service)
        return service
    }

    companion object {

        /**
         * Three separate instances of a stateless class; they differ only in identity.
         */
        @JvmField
        val INSTANCE = DataHelpers()

        @JvmField
        val SHARED_INSTANCE = DataHelpers()

        @JvmField
        val DEFAULT_INSTANCE = DataHelpers()

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            return uri != null &&
                    ContentResolver.SCHEME_CONTENT == uri.scheme &&
                    MediaStore.AUTHORITY == uri.authority
        }

        /**
         * Zero is treated as "not dark" before luminance is checked. For other colors, luminance
         * below 0.5 counts as dark: black 0xFF000000 gives 0 and is dark, white gives 1 and is
         * not.
         */
        @JvmStatic
        fun isDarkColor(imageColor: Int) = imageColor!=0 && ColorUtils.calculateLuminance(imageColor) < 0.5

        /**
         * Scales the other color's alpha by the factor and composites it over the background. For
         * example, alpha 200 with factor 0.5 rounds to 100. The factor must keep the result within
         * 0..255, because ColorUtils.setAlphaComponent rejects values outside that range.
         */
        @JvmStatic
        fun applyAlphaFactor(
            alphaFactor: Float,
            backgroundColor: Int,
            otherColor: Int
        ): Int {
            val alpha = Color.alpha(otherColor)
            val adjustedAlpha = Math.round(alpha * alphaFactor)
            return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(otherColor, adjustedAlpha),
                backgroundColor
            )
        }

        /**
         * Returns false for GET and HEAD, true for any other method.
         */
        @JvmStatic
        fun requiresRequestBody(method: String) = method != "GET" && method != "HEAD"

        /**
         * Runs the task once on a named timer after the given delay.
         */
        @JvmStatic
        fun scheduleTimerTask(task: TimerTask, triggerId: String, displayDelay: Long) {
            Timber.v("scheduleTrigger: ${triggerId} delay: ${displayDelay}")
            // Each call starts its own non-daemon timer thread, named after the trigger id.
            val timer = Timer("trigger_timer:${triggerId}")
            timer.schedule(task, displayDelay)
            // Queued behind the task, this ends the timer's thread once the task has run or been
            // cancelled.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                }
            }, displayDelay)
        }

        @JvmStatic
        fun DialogActionButtonLayout?.isEmptyLayout(): Boolean {
            // A null layout yields false; otherwise the result is whatever shouldBeVisible
            // reports.
            return if (this == null) {
                false
            } else {
                this.shouldBeVisible()
            }
        }

        /**
         * Rethrows only VirtualMachineError, ThreadDeath and LinkageError. It returns normally for
         * every other throwable, so callers can go on handling recoverable errors after this
         * check.
         */
        @JvmStatic
        fun rethrowFatal(t: Throwable) {
            if (t is VirtualMachineError) throw t
            if (t is ThreadDeath) throw t
            if (t is LinkageError) throw t
        }

        /**
         * Returns the continuation wrapped by its context's interceptor, such as a dispatcher, or
         * the same continuation when the context has none.
         */
        @JvmStatic
        fun intercepted(continuation: Continuation<*>): Continuation<*> =
            continuation.intercepted()

        /**
         * The unchecked casts require block to really be a suspend lambda with a receiver. The
         * returned continuation is not started and not intercepted, so the caller must resume it,
         * usually after intercepting it, to run the block.
         */
        @JvmStatic
        fun createCoroutineUnintercepted(
            receiver: Any?,
            completion: Continuation<*>,
            block: Function2<*, *, *>
        ): Continuation<*> =
            // The standard library's own createCoroutineUnintercepted, which this copied: a
            // compiled suspend block builds its continuation directly, any other is wrapped.
            (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(
                receiver, completion as Continuation<Any?>
            )

        @JvmStatic
        fun dpToPx(dp: Int, context: Context): Int {
            // Adding 0.5 before truncation rounds to nearest for non-negative input. For example,
            // 3dp at density 1.5 gives 4.5 + 0.5 = 5, and 10dp at 2.625 gives 26.75, which becomes
            // 26.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        @JvmStatic
        @ColorInt
        fun blendColors(ratio: Float, @ColorInt color0: Int, @ColorInt color1: Int): Int {
            // Equal inputs return at once, which skips a round trip through float conversion and
            // rounding.
            if (color0 == color1) return color0
            // Each channel is shifted down, masked to one byte and scaled to 0..1; the mask
            // discards the sign bits that shr carries in for the alpha byte.
            val a0 = (color0 shr 24 and 0xff) / 255.0f
            val r0 = srgbToLinear((color0 shr 16 and 0xff) / 255.0f)
            val g0 = srgbToLinear((color0 shr 8 and 0xff) / 255.0f)
            val b0 = srgbToLinear((color0 and 0xff) / 255.0f)
            val a1 = (color1 shr 24 and 0xff) / 255.0f
            val r1 = srgbToLinear((color1 shr 16 and 0xff) / 255.0f)
            val g1 = srgbToLinear((color1 shr 8 and 0xff) / 255.0f)
            val b1 = srgbToLinear((color1 and 0xff) / 255.0f)

            // Independently interpolate alpha and RGB
            val a = (a1 - a0) * ratio + a0
            val r = (r1 - r0) * ratio + r0
            val g = (g1 - g0) * ratio + g0
            val b = (b1 - b0) * ratio + b0
            // With ratio in 0..1 each channel rounds into 0..255, so the shifted bytes do not
            // overlap when ORed together.
            return (Math.round(a * 255.0f) shl 24) or
                    (Math.round(linearToSrgb(r) * 255.0f) shl 16) or
                    (Math.round(linearToSrgb(g) * 255.0f) shl 8) or
                    Math.round(linearToSrgb(b) * 255.0f)
        }

        @JvmStatic
        fun srgbToLinear(srgbValue: Float): Float {
            // sRGB decoding uses a linear segment up to 0.04045 and a 2.4 power curve above it.
            // For example, 0.5 gives ((0.5 + 0.055) / 1.055)^2.4, about 0.214.
            return if (srgbValue <= 0.04045f) {
                srgbValue / 12.92f
            } else {
                ((srgbValue + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble()).toFloat()
            }
        }


        @JvmStatic
        fun linearToSrgb(linearValue: Float): Float {
            // This is the inverse curve. The threshold 0.0031308 is 0.04045 / 12.92, so the two
            // segments meet, and 0.214 maps back to about 0.5.
            return if (linearValue <= 0.0031308f) {
                linearValue * 12.92f
            } else {
                (linearValue.toDouble().pow((1.0f / 2.4f).toDouble()) * 1.055f - 0.055f).toFloat()
            }
        }

        /**
         * Resolves a color attribute for the given view, using the view's class name when
         * resolving the attribute, then reading either the referenced color resource or the
         * raw value.
         */
        @JvmStatic
        @ColorInt
        fun resolveViewColorAttr(attrResId:Int,view: View): Int {
            val context = view.context
            // The class name appears only in the exception message below.
            val viewClassName = view.javaClass.canonicalName

            // Unlike resolveColorOrDefault, a theme without this attribute raises
            // IllegalArgumentException.
            val value = MaterialAttributes.resolve(view.context, attrResId)
                ?: throw IllegalArgumentException("$viewClassName requires a value for the attribute $attrResId in the theme")
            // A nonzero resourceId means the attribute references a color resource, which is
            // loaded through ContextCompat. Otherwise data holds the literal ARGB value.
            return if (value.resourceId != 0) {
                ContextCompat.getColor(context, value.resourceId)
            } else {
                value.data
            }
        }

        @JvmStatic
        @ColorInt
        fun resolveColorOrDefault(context: Context, @AttrRes attributeResId:Int, @ColorInt default: Int): Int {
            // The attribute is resolved the same way as in resolveViewColorAttr, but a missing
            // attribute falls back to the given default instead of throwing.
            val typedValue: TypedValue? = MaterialAttributes.resolve(context, attributeResId)

            return if (typedValue != null) {
                if (typedValue.resourceId != 0) {
                    ContextCompat.getColor(context, typedValue.resourceId)
                } else { // resourceId == 0
                    typedValue.data
                }
            } else {
                default
            }
        }

        @JvmStatic
        fun checkNoNulls(vararg array: Any?) {
            // Stops at the first null and reports its position: for (a, null, c) the message is
            // "at index 1". An empty argument list passes.
            array.forEachIndexed { index, value ->
                if (value == null) throw NullPointerException("at index $index")
            }
        }

        /**
         * Appends [count] comma-separated "?" placeholders to [builder].
         */
        @JvmStatic
        fun appendPlaceholders(builder: StringBuilder, count: Int) {
            // A separator is added only between items, so a count of 3 gives "?,?,?". Zero or a
            // negative count appends nothing, because the range is empty.
            for (index in 0 until count) {
                builder.append("?")
                if (index < count - 1) {
                    builder.append(",")
                }
            }
        }

        /**
         * Each marker is a distinct instance. Symbol does not override equals, so comparisons are
         * by reference, and the name only shows in toString.
         */
        @JvmField
        val REMOVED_TASK = Symbol("REMOVED_TASK")
        @JvmField
        val CLOSED_EMPTY = Symbol("CLOSED_EMPTY")
        @JvmField
        val NO_DECISION = Symbol("NO_DECISION")

        /**
         * Code that reads styled values from this array by position depends on its order: minWidth
         * is at 0 and minHeight at 1.
         */
        @JvmField
        val minSizeAttrs = intArrayOf(
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            instadownload.advanceddownloader.com.R.attr.externalRouteEnabledDrawable,
            instadownload.advanceddownloader.com.R.attr.externalRouteEnabledDrawableStatic,
            instadownload.advanceddownloader.com.R.attr.mediaRouteButtonTint
        )

        @JvmStatic
        fun startsWithPath(basePath: String, requestedPath: String): Boolean {
            // Empty segments are dropped, so leading, trailing and doubled slashes are ignored.
            // The result is true when the requested segments are a prefix of the base segments.
            // For base "/a/b/c", requested "a/b/" is true, while "/a/x" and "/ab" are false. An
            // empty requested path matches any base.
            val split1 = basePath.split("/").filter { it.length>0 }
            val split2 = requestedPath.split("/").filter { it.length>0 }
            // A longer requested path cannot be a prefix, and this check also keeps the indexing
            // below in range.
            if (split2.size > split1.size) return false
            return split2.indices.all { split2[it] == split1[it] }
        }

        /**
         * Code that reads values from this array by position depends on its order, from
         * orientation at 0 to stackFromEnd at 11.
         */
        @JvmField
        val recyclerViewAttrs = intArrayOf(
            android.R.attr.orientation,
            android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability,
            androidx.recyclerview.R.attr.fastScrollEnabled,
            androidx.recyclerview.R.attr.fastScrollHorizontalThumbDrawable,
            androidx.recyclerview.R.attr.fastScrollHorizontalTrackDrawable,
            androidx.recyclerview.R.attr.fastScrollVerticalThumbDrawable,
            androidx.recyclerview.R.attr.fastScrollVerticalTrackDrawable,
            androidx.recyclerview.R.attr.layoutManager,
            androidx.recyclerview.R.attr.reverseLayout,
            androidx.recyclerview.R.attr.spanCount,
            androidx.recyclerview.R.attr.stackFromEnd
        )

        @JvmStatic
        fun copyToDownloadInfo(download: Download, downloadInfo: DownloadInfo) {
            with(downloadInfo) {
                id = download.id
                namespace = download.namespace
                url = download.url
                file = download.file
                group = download.group
                priority = download.priority
                // toMap builds a separate read-only map, so later changes to the download's header
                // map are not seen here.
                headers = download.headers.toMap()
                downloaded = download.downloaded
                total = download.total
                status = download.status
                networkType = download.networkType
                error = download.error
                created = download.created
                tag = download.tag
                enqueueAction = download.request.enqueueAction
                identifier = download.identifier
                downloadOnEnqueue = download.request.downloadOnEnqueue
                extras = download.extras
                autoRetryMaxAttempts = download.autoRetryMaxAttempts
                autoRetryAttempts = download.autoRetryAttempts
            }
        }
    }

    /**
     * A named marker object compared by identity, as the coroutines library keeps its own (its
     * Symbol class is internal there).
     */
    class Symbol(@JvmField val symbol: String) {
        /**
         * Wraps the name in angle brackets, e.g. "<CLOSED_EMPTY>".
         */
        override fun toString(): String = "<$symbol>"
    }
}
