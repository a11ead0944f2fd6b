/*
 * Implements nine callback interfaces in one class, with kind choosing the behaviour where a
 * method has variants. The cursor-based apply either reads one long from the first row or joins
 * the column-0 blobs of every row. The Bundle-based fromBundle rebuilds an a1_2 from base-36 keys,
 * and onComplete logs the outcome of the remote config task.
 */
package com.applovin.exoplayer2.e.j

import timber.log.Timber

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.JsonReader
import c7.n_2
import com.applovin.exoplayer2.e.b0_2
import com.applovin.exoplayer2.e.h_2
import com.applovin.exoplayer2.e.l_2
import com.applovin.exoplayer2.g_2
import com.applovin.exoplayer2.h.ac_2
import com.applovin.exoplayer2.x_2
import com.google.android.exoplayer2.a1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import f9.o_2
import ud.f
import java.util.ArrayList

// Implements several unrelated callbacks; kind selects the variant where a callback has more than one.
class CallbackAdapter(val kind: Int) : l_2, g_2.a_2, OnCompleteListener<Boolean>,
    n_2.a_2, com.google.android.exoplayer2.g_2.a_2, f9.g_2, f.a_2, yc.a_2.a_3, o_2.a_2 {

    constructor(eventTime: g7.b_2.a_2, kind: Int) : this(kind)

    override fun a(context: Context): String {
        val installerPackageName: String?
        = context.packageManager.getInstallerPackageName(context.packageName)
        // When the package manager reports no installer, an empty string is returned; otherwise
        // the installer name goes to FirebaseCommonRegistrar.a.
        return if (installerPackageName != null) {
            FirebaseCommonRegistrar.a(installerPackageName)
        } else ""
    }

    override fun a(
        uri: Uri?, map: MutableMap<String?, MutableList<String?>?>?
    ): Array<h_2> = when(kind) {
        else -> b0_2.a(this, uri, map)
    }

    override fun accept(value: Any?) {
        when(kind) {
            else -> (value as k7.g_2.a_2).b()
        }
    }

    override fun apply(value: Any?): Any = when(kind) {
        5 -> {
            val cursor = value as Cursor
            // Kind 5 reads column 0 of the first row only, and gives 0 when the cursor has no
            // rows.
            if (cursor.moveToNext()) cursor.getLong(0) else 0L
        }
        else -> {
            // Concatenates the blobs of all rows into one array.
            val cursor = value as Cursor
            val chunks = ArrayList<ByteArray>()
            var totalSize = 0
            // A first pass gathers the chunks and sums their sizes so the result is allocated
            // once. For example, blobs of 3 and 5 bytes give an 8-byte array, with the second blob
            // copied at offset 3. No rows give an empty array.
            while (cursor.moveToNext()) {
                val blob = cursor.getBlob(0)
                chunks.add(blob)
                totalSize += blob.size
            }
            val bytes = ByteArray(totalSize)
            var offset = 0
            for (i in chunks.indices) {
                val chunk = chunks[i]
                System.arraycopy(chunk, 0, bytes, offset, chunk.size)
                offset += chunk.size
            }
            bytes
        }
    }

    override fun c(reader: JsonReader?): Any  = when(kind) {
        else -> yc.a_2.b(reader)
    }

    override fun createExtractors(): Array<h_2> = when(kind) {
        else -> a_2.d()
    }

    override fun fromBundle(bundle: Bundle?): g_2 = when(kind) {
        // Kind 1 builds through ac_2.b, and any other kind builds through x_2.c.
        1 -> ac_2.b(bundle)
        else -> x_2.c(bundle)
    }

    override fun fromBundle(bundle: Bundle): com.google.android.exoplayer2.g_2 {
        // Integer.toString(0, 36) and (1, 36) give the keys "0" and "1". Key "0" must hold 1, and
        // a rating of -1.0, also the default when key "1" is absent, builds a1_2 with no argument.
        f9.a_2.a(bundle.getInt(Integer.toString(0, 36), -1) == 1)
        val rating = bundle.getFloat(Integer.toString(1, 36), -1.0f)
        return if (rating == -1.0f) a1_2() else a1_2(rating)
    }

    override fun invoke(value: Any?) {
        when(kind) {
            // Kind 0 calls d on the value, and any other kind calls z0.
            0 -> (value as g7.b_2).d()
            else -> {
                (value as g7.b_2).z0()
            }
        }
    }

    override fun onComplete(task: Task<Boolean>) {
        // On failure, a message and the task's exception go to zg.a_2.a instead of Timber.
        if (task.isSuccessful) {
            val updated: Boolean? = task.result
            Timber.d("Remote config params updated: $updated")
        } else {
            val logger = zg.a_2.a
            logger.c("Remote config fetch failed")
            logger.d(task.exception)
        }
    }
}
