/*
 * Packs many small deferred actions into one Runnable. The taskId picks the action, and target and
 * argument are cast to the types that action needs, so a mismatched pair throws ClassCastException
 * when run. Most cases forward a single callback or event. Case 9 runs a whole download on the
 * current thread and always sends a backoff-reset broadcast afterwards. Any id outside 0 to 12
 * runs processPending.
 */
package app.runtime.tasks

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import androidx.recyclerview.widget.Outlines
import bf.Func
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.impl.BannerDispatcher
import com.chartboost.sdk.impl.RewardedDispatcher
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.inmobi.media.AdEvent
import com.inmobi.media.AdUnit
import com.tonyodev.fetch2.downloader.DownloadManagerImpl
import com.tonyodev.fetch2.fetch.ListenerCoordinator
import com.tonyodev.fetch2.helper.FileDownloaderDelegate
import f.FontCallback
import f9.NetworkTypeObserver
import g9.RendererEventListener
import jd.Event
import jd.EventHandler
import we.DownloadItem
import we.DownloadController
import we.DownloadListener

@Suppress("UNCHECKED_CAST")
class TaskRunnable(val taskId: Int, val target: Any?, val argument: Any?): Runnable {
    /**
     * This is the default for unknown task ids; it scans the coordinator's listeners while holding
     * its lock.
     */
    private fun processPending() {
        val target = target as ListenerCoordinator
        synchronized(target.lock) {
            // Stops at the first listener that handles the update.
            for (item in target.notificationManagers) {
                if ((item as DownloadListener).postUpdate()) {
                    break
                }
            }
        }
    }

    override fun run() {
        when (taskId) {
            0 -> FontCallback.onTypefaceReady(target as FontCallback, argument as Typeface)
            1 -> BannerDispatcher.dispatch(target as BannerCallback, argument as Banner)
            2 -> RewardedDispatcher.dispatch(target as RewardedCallback, argument as Rewarded)
            3 -> {
                val target = target as JobInfoSchedulerService
                val args = argument as JobParameters
                // Passing false tells the job scheduler not to reschedule this job.
                target.jobFinished(args, false)
            }
            4 -> {
                Outlines.checkTarget(target)
                throw NullPointerException()
            }
            5 -> {
                target as NetworkTypeObserver
                argument as NetworkTypeObserver.Listener
                // Delivers the observer's current network type to the listener.
                argument.onNetworkTypeChanged(target.networkType)
            }
            6 -> {
                target as RendererEventListener.EventDispatcher
                argument as Exception

                // Forwards the codec exception to the dispatcher's listener.
                target.listener.onCodecError(argument)
            }
            7 -> {
                // The entry's key is the handler that receives the event.
                val target = target as Map.Entry<*,*>
                argument as Event
                (target.key as EventHandler).handle(argument)
            }
            8 -> AdUnit.onEvent(target as AdUnit, argument as AdEvent)
            9 -> {
                target as DownloadItem
                argument as DownloadManagerImpl

                try {
                    // Names the thread namespace-id, so namespace "app" and id 42 give "app-42"; a
                    // failed rename is ignored.
                    Thread.currentThread().setName(target.namespace + '-' + target.id)
                } catch (e: Exception) {

                }
                try {
                    // The downloader is built outside the lock, and it only runs if the id is
                    // still in currentDownloadsMap when the lock is taken.
                    val downloader = argument.getNewFileDownloaderForDownload(target)

                    var started = false

                    synchronized(argument.lock) {
                        // Only while the id is present is its entry replaced by the downloader and
                        // registered with the coordinator.
                        if (argument.currentDownloadsMap.containsKey(target.id)) {
                            val fileDownloaderPayload = FileDownloaderDelegate(
                                argument.downloadInfoUpdater,
                                argument.listenerCoordinator.mainListener,
                                argument.retryOnNetworkGain,
                                argument.progressReportingIntervalMillis
                            )
                            downloader.setDelegate(fileDownloaderPayload)
                            argument.currentDownloadsMap.put(target.id, downloader)
                            argument.downloadManagerCoordinator.addFileDownloader(target.id, downloader)
                            argument.logger.d("DownloadManager starting download $target")
                            started = true
                        }
                    }
                    if (started) {
                        // The download runs outside the lock, on this thread.
                        downloader.run()
                    }
                    argument.removeDownloadMappings(target)
                    argument.downloadTracker.onDownloadFinished()
                } catch (e: Exception) {
                    // A failure is only logged; the finally block still clears the mappings and
                    // broadcasts.
                    argument.logger.e("DownloadManager failed to start download $target", e)
                } finally {
                    argument.removeDownloadMappings(target)
                    // The broadcast is sent on success and failure alike, limited to this app's
                    // package and tagged with the manager's namespace.
                    Intent("com.tonyodev.fetch2.action.QUEUE_BACKOFF_RESET")
                        .also {
                            it.`package` = argument.context.packageName
                            it.putExtra("com.tonyodev.fetch2.extra.NAMESPACE", argument.namespace)
                            argument.context.sendBroadcast(it)
                        }
                }
            }
            10 -> {
                // A null callback is skipped.
                val callback = target as Func<List<DownloadItem>>?
                callback?.call(argument as List<DownloadItem>)
            }
            11 -> {
                target as Func<DownloadItem>
                argument as DownloadItem
                target.call(argument)
            }
            12 -> {
                target as DownloadController
                argument as DownloadItem
                target.onUpdated(argument)
            }
            else -> {
                processPending()
            }
        }
    }
}
