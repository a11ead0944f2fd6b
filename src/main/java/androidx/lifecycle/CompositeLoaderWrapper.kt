/*
 * Wraps one untyped source object and casts it to a different type in each method, so only the
 * methods that match the object actually passed can run. Given an array of SequenceableLoader, the
 * buffering and loading methods combine the children: positions become the minimum over children,
 * and isLoading is true if any child is loading. Given other sources, the object writes download
 * records, deletes asset pack directories or wraps a cleanup task. Long.MIN_VALUE from a child is
 * treated as a sentinel and left out of every minimum.
 */
package androidx.lifecycle

import com.google.android.play.core.assetpacks.AssetPackStorage
import com.google.android.play.core.assetpacks.CleanupTask
import com.tonyodev.fetch2.database.DownloadInfo
import com.tonyodev.fetch2.database.FetchDatabaseManagerWrapper
import provider.Provider
import source.SequenceableLoader
import tasks.SuccessListener
import java.io.File

/**
 * source is kept as Any; casting it to a type it does not have throws ClassCastException, so each
 * caller must use only the methods matching what it passed.
 */
class CompositeLoaderWrapper(@JvmField val source: Any) : SequenceableLoader, Provider, SuccessListener {
    constructor(fetchDatabaseManagerWrapper: FetchDatabaseManagerWrapper) : this(fetchDatabaseManagerWrapper as Any)

    override fun getBufferedPositionUs(): Long {
        // Minimum over children, skipping MIN_VALUE. For example, children reporting 500,
        // MIN_VALUE and 300 give 300; if all report MIN_VALUE, the MAX_VALUE start value is never
        // lowered and MIN_VALUE is returned.
        var minBytesPositionUs = Long.MAX_VALUE
        for (loader in source as Array<SequenceableLoader>) {
            val bufferedPositionUs: Long = loader.getBufferedPositionUs()
            if (bufferedPositionUs != Long.MIN_VALUE) {
                minBytesPositionUs = Math.min(minBytesPositionUs, bufferedPositionUs)
            }
        }
        return if (minBytesPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else minBytesPositionUs
    }

    override fun reevaluateBuffer(positionUs: Long) {
        for (loader in source as Array<SequenceableLoader>) {
            loader.reevaluateBuffer(positionUs)
        }
    }

    override fun continueLoading(positionUs: Long): Boolean {
        var madeProgress = false
        var progressMade: Boolean
        // Repeats passes until one makes no progress; madeProgress records whether any pass did.
        do {
            progressMade = false
            val nextLoadPositionUs = getNextLoadPositionUs()
            // Every child reports MIN_VALUE, so no child can load.
            if (nextLoadPositionUs == Long.MIN_VALUE) {
                break
            }
            for (loader in source as Array<SequenceableLoader>) {
                val childNextLoadPositionUs: Long = loader.getNextLoadPositionUs()
                val isBehindNextLoadPosition =
                    childNextLoadPositionUs != Long.MIN_VALUE && childNextLoadPositionUs <= positionUs
                // A child is driven if it sits at the shared minimum or its own next position is
                // at or before positionUs. For example, with positionUs 1000 and children at 800
                // and 1500, the minimum is 800, so only the first child loads.
                if (childNextLoadPositionUs == nextLoadPositionUs || isBehindNextLoadPosition) {
                    // The non-short-circuit `or` still calls every qualifying child after one has
                    // returned true.
                    progressMade = progressMade or loader.continueLoading(positionUs)
                }
            }
            madeProgress = madeProgress or progressMade
        } while (progressMade)
        return madeProgress
    }

    override fun isLoading(): Boolean {
        // Returns on the first loading child; an empty array gives false.
        for (loader in source as Array<SequenceableLoader>) {
            if (loader.isLoading()) {
                return true
            }
        }
        return false
    }

    override fun getNextLoadPositionUs(): Long {
        var minLoadPositionUs = Long.MAX_VALUE
        for (loader in source as Array<SequenceableLoader>) {
            val nextLoadPositionUs: Long = loader.getNextLoadPositionUs()
            if (nextLoadPositionUs != Long.MIN_VALUE) {
                minLoadPositionUs = Math.min(minLoadPositionUs, nextLoadPositionUs)
            }
        }
        return if (minLoadPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else minLoadPositionUs
    }

    /**
     * The source must be a FetchDatabaseManagerWrapper; the record is passed to its update.
     */
    fun saveDownloadInfo(downloadInfo: DownloadInfo) {
        (source as FetchDatabaseManagerWrapper).update(downloadInfo)
    }

    // Deletes pack directories that are not listed and not at the current version.
    override fun onSuccess(o: Any) {
        val mSplitFileStorage: AssetPackStorage =
            source as AssetPackStorage
        // The argument must be a List<String> of directory names to keep; the current version is
        // read once, before the scan.
        val validSplitIds: List<String> = o as List<String>
        val activeSessionId: Int = mSplitFileStorage.versionSource.getVersion()
        for (f in mSplitFileStorage.listPackDirectories() as ArrayList<File>) {
            // A directory is kept if either its name is listed or its pack version equals the
            // current version; only unlisted directories at another version are deleted.
            if (!validSplitIds.contains(f.name) &&
                AssetPackStorage.getPackVersion(
                    f,
                    true
                ) != activeSessionId
            ) {
                AssetPackStorage.deleteDirectory(f)
            }
        }

    }

    override fun createCleanupTask(): Any {
        // Asks the source, as a Provider, for its own cleanup object, which must be an
        // AssetPackStorage, and wraps it in a CleanupTask.
        return CleanupTask((source as Provider).createCleanupTask() as AssetPackStorage)
    }
}
