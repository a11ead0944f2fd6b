/*
 * Holds two untyped values, primary and secondary, whose roles depend on the constructor used.
 * Each method casts them to the types it needs, so calling a method on an instance built for
 * another role throws ClassCastException. The roles include forwarding callbacks, filling a map
 * from data in b, forwarding events with logging, and holding a file lock. They also cover
 * creating a marker file, reading a URL from a JSON payload, and removing a listener.
 * acquireFileLock returns an instance whose releaseLock must be called to free the lock.
 */
package app.bridge

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log

import callback.Callback

import com.google.android.gms.cast.internal.zzao
import com.google.android.gms.cast.internal.zzap
import com.google.android.gms.cast.internal.zzar
import com.google.android.gms.internal.ads.o2_2
import com.google.android.gms.internal.ads.zzahz
import com.google.android.gms.internal.ads.zzaia
import com.google.android.gms.internal.ads.zzaii
import com.google.android.gms.internal.ads.zzaim
import com.google.android.gms.internal.ads.zzee
import com.google.android.gms.internal.ads.zzef
import com.google.android.gms.internal.ads.zzel
import com.google.android.gms.internal.ads.zzzj
import com.google.android.gms.internal.measurement.zzci
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzge
import com.google.android.gms.measurement.internal.zzhe
import com.onesignal.p0_2

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import registry.ListenerRegistry

import storage.FileStore

import store.Store

class CrossProcessBridge(@JvmField val primary: Any?, @JvmField val secondary: Any?) : zzar, zzahz, zzhe {

    /**
     * The 4-byte zzee made here becomes secondary, which b uses for each group.
     */
    constructor(extractor: zzaii) : this(extractor, zzee(ByteArray(4), 4))

    /**
     * Swaps the argument order, so the first argument becomes secondary and the second becomes
     * primary; order is ignored.
     */
    constructor(secondary: Any?, primary: Any?, order: Int) : this(primary, secondary)

    constructor(fcmPayload: JSONObject, context: Context) : this(fcmPayload as Any, context as Any)

    /**
     * Primary is a synchronized HashMap.
     */
    constructor(store: Store) : this(Collections.synchronizedMap(HashMap<Any, Any>()), store)

    override fun a(l: Long) {
        val listener = secondary as zzar?
        listener?.a(l)
    }

    override fun d(code: Int, id: Long, info: zzao) {
        (primary as zzap).g = null
        val listener = secondary as zzar?
        listener?.d(code, id, info)
    }

    override fun c(source: zzel, target: zzzj, key: zzaim) {
    }

    /**
     * Returns early on either m() check. Otherwise count is (c - b) / 4 with integer division, so
     * c - b = 10 gives 2 iterations. Each nonzero header adds an entry for the 13-bit key only
     * when absent, so an existing entry is kept. Key 0 is removed at the end.
     */
    override fun b(data: zzef) {
        if (data.m() != 0) {
            return
        }
        if (data.m() and 0x80 == 0) {
            return
        }
        data.f(6)
        val count = (data.c - data.b) / 4
        for (i in 0 until count) {
            val bits = secondary as zzee
            data.a(bits.a, 0, 4)
            bits.c(0)
            val header = bits.a(16)
            bits.e(3)
            if (header == 0) {
                bits.e(13)
            } else {
                val key = bits.a(13)
                val extractor = primary as zzaii
                if (extractor.e.get(key) == null) {
                    extractor.e.put(key, zzaia(o2_2(extractor, key)))
                }
            }
        }
        (primary as zzaii).e.remove(0)
    }

    /**
     * A RemoteException is logged through the service's log when c is non-null; otherwise it is
     * silently dropped.
     */
    override fun e(first: String?, second: String?, bundle: Bundle?, time: Long) {
        try {
            (secondary as zzci).A0(first, second, bundle, time)
        } catch (e: RemoteException) {
            val measurement = (primary as AppMeasurementDynamiteService).c
            if (measurement != null) {
                val log = measurement.k
                zzge.j(log)
                log.k.b(e, "Event interceptor threw exception")
            }
        }

    }
    companion object {
        @JvmStatic
        fun acquireFileLock(context: Context?): CrossProcessBridge? {
            var channel: FileChannel? = null
            var fileLock: FileLock? = null
            return try {
                channel = RandomAccessFile(File(context!!.filesDir, "generatefid.lock"), "rw").channel
                fileLock = channel!!.lock()
                CrossProcessBridge(channel, fileLock, 0)
            } catch (e: Throwable) {
                // Only IOException, Error and OverlappingFileLockException are swallowed. Any
                // other throwable is rethrown without closing the channel.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e(
                    "CrossProcessLock",
                    "encountered error while creating and acquiring the lock, ignoring",
                    e
                )
                // Whatever was acquired before the failure is released, so a failed call returns
                // null and leaves no channel open.
                if (fileLock != null) {
                    try {
                        fileLock.release()
                    } catch (ignored: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (ignored: IOException) {
                    }
                }
                null
            }
        }
    }

    /**
     * Creates an empty file named by secondary in primary's directory. An existing file is left as
     * is, and an IOException is only logged.
     */
    fun createMarkerFile() {
        try {
            val fileStore = primary as FileStore
            File(fileStore.directory, secondary as String?).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + (secondary as String?), e)
        }
    }

    @Throws(JSONException::class)
    fun parseUrl(): Uri? {
        // Null is returned unless p0_2.c(context) is true and p0_2.d(context) is false.
        val context = secondary as Context?
        if (!p0_2.c(context)) {
            return null
        }
        if (p0_2.d(context)) {
            return null
        }
        // When "custom" is missing, optString gives "", and parsing that throws the declared
        // JSONException.
        val custom = JSONObject((primary as JSONObject).optString("custom"))
        if (custom.has("u")) {
            val url = custom.optString("u")
            if (url != "") {
                // strips leading and trailing characters up to and including the space character
                return Uri.parse(url.trim { it <= ' ' })
            }
        }
        return null
    }


    fun removeListener() {
        val registry = secondary as ListenerRegistry
        val callback = primary as Callback
        // Removal holds registry.lock, so it is serialized with other code that takes the same
        // lock.
        synchronized(registry.lock) {
            registry.listeners.remove(callback)
        }
    }

    fun releaseLock() {
        try {
            (primary as FileLock).release()
            (secondary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }
}
