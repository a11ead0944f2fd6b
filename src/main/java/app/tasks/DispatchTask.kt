/*
 * Runs one action picked by kind, casting target and argument to the types that action needs, so a
 * kind paired with objects of the wrong types fails with ClassCastException. Kind 0 posts an
 * ActionTask on the main looper, kind 1 binds a pending native ad to a view, kinds 2 to 6 pass
 * their pair to ad SDK callbacks, kinds 7 and 8 act on download objects, and any other kind starts
 * a DownloadWorker.
 */
package app.tasks

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.profileinstaller.ProfileInstallerInitializer
import app.ads.NativeAdView2
import app.ads2.NativeAdSlot
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.impl.a1_2
import com.chartboost.sdk.impl.j6_2
import com.inmobi.media.aj
import com.inmobi.media.ht
import com.tonyodev.fetch2.fetch.p0_2
import download.DownloadController
import download.DownloadItem
import download.DownloadListener
import timber.log.Timber
import worker.DownloadWorker
import java.util.Random

class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val argument = argument as Context
                // Schedule the profile installation on the main looper after a random delay
                val executor = if (Build.VERSION.SDK_INT >= 28) {
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // nextInt(1000) yields 0 to 999, so the delay falls between 5000 and 5999 ms.
                val delayInt = 5_000 + Random().nextInt(1000)
                // Both branches post onto the main looper, so the ActionTask runs on the main
                // thread.
                executor.postDelayed(ActionTask(argument, 0), delayInt.toLong())
            }
            1 -> {
                val target = target as NativeAdSlot
                val argument = argument as NativeAdView2

                // bind native ad
                val nativeAd = target.pendingAd
                if (nativeAd != null) {
                    // The slot is cleared before preloading, so a later run cannot bind this same
                    // ad again, and the next ad loads while this one is shown.
                    target.pendingAd = null
                    target.preloadAd()
                }

                // If adLoader is null, the ad just taken is not shown and the container is hidden,
                // though a preload has already started.
                if (nativeAd != null && target.adLoader != null) {
                    try {
                        // A failed cast of getFirstCopy to View or MaxNativeAdView, or a failure
                        // while showing, lands in the catch, which hides the container.
                        argument.showAdView(nativeAd.getFirstCopy() as View)
                        (nativeAd.getFirstCopy() as MaxNativeAdView).addOnAttachStateChangeListener(
                            target.AdAttachListener(nativeAd.getSecondCopy() as MaxAd)
                        )
                    } catch (error: Throwable) {
                        Timber.e(error)

                        // hide container
                        argument.setAdVisible(false)
                    }
                } else {
                    // hide container
                    argument.setAdVisible(false)
                }
            }
            2 -> com.applovin.exoplayer2.b.g_2.a_2.b(
                target as com.applovin.exoplayer2.b.g_2.a_2,
                argument as com.applovin.exoplayer2.c.e_2
            )
            3 -> com.applovin.exoplayer2.m.n_2.a_2.d(
                target as com.applovin.exoplayer2.m.n_2.a_2,
                argument as com.applovin.exoplayer2.c.e_2
            )
            4 -> a1_2.c(target as BannerCallback, argument as Banner)
            5 -> j6_2.a(target as RewardedCallback, argument as Rewarded)
            6 -> aj.j(target as aj, argument as ht)
            7 -> {
                val target = target as DownloadController
                val argument = argument as DownloadItem
                target.handleDownload(argument)
            }
            8 -> {
                val target = target as p0_2

                // emit event until a listener handles it
                synchronized(target.c) {
                    for (listener in target.f) {
                        if ((listener as DownloadListener).onEvent()) {
                            break
                        }
                    }
                }
            }
            else -> {
                // Reached by any kind other than 0 to 8.
                val target = target as DownloadWorker
                target.start()
            }
        }
    }
}
