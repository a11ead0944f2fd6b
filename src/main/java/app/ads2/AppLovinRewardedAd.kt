/*
 * Wraps a MAX rewarded ad as an AdProvider whose ad instance needs an Activity. If it is built
 * with a plain Context, creation waits behind pendingLoad until show supplies an Activity.
 * loadAndWait and show each install an anonymous subclass of RewardedListener. Each subclass calls
 * super first, so the logging, backoff retries and reloads still run, and then adds its own
 * callback calls. A later setListener replaces the earlier listener, so a show takes over from a
 * loadAndWait that is still waiting.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import com.quatera.lib.provider.PreloadCallback
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import timber.log.Timber

/*
Инстанс видео на вознаграждение платформы AppLovin.
 */
class AppLovinRewardedAd(context: Context, config: AdRequest2) : AdProvider() {

    override fun getAdAsset(): AdAssetInfo = config

    private var appContext : Context? = context.applicationContext
    /**
     * True while ad creation waits for an Activity. isLoaded counts this as loaded, and show
     * clears it.
     */
    private var pendingLoad = false
    var rewardedAd: MaxRewardedAd? = null
    /**
     * Counts failed loads for the backoff delay and is reset to 0 after a successful load. It is a
     * Double so it can go straight into pow.
     */
    private var retryAttempt = 0.0
    private val config = config

    init {
        createAd(context)
    }

    fun createAd(context: Context) {
        // Creates the ad only once. Later calls do nothing while an ad exists.
        if(rewardedAd==null) {
            if (context is Activity) {
                rewardedAd = MaxRewardedAd.getInstance(config.adId, context).apply {
                    setListener(RewardedListener())
                }
            } else {
                pendingLoad = true
            }
        }
    }

    override fun isLoaded(): Boolean {
        return rewardedAd?.isReady==true || pendingLoad
    }

    override fun load() {
        rewardedAd?.loadAd()
    }

    /**
     * Replaces the current listener. The callback gets null on success or the error message on
     * failure. With no ad instance, nothing loads and the callback gets an error message.
     */
    override fun loadAndWait(callback: PreloadCallback) {
        if(rewardedAd == null) {
            callback.invoke("Applovin reward error")
        } else if(rewardedAd?.isReady==true) {
            callback.invoke(null)
        } else {
            rewardedAd?.setListener(object : RewardedListener() {
                override fun onAdLoaded(ad: MaxAd) {
                    super.onAdLoaded(ad)
                    // The listener stays installed, so a backoff retry started by super can call
                    // the callback again later.
                    callback.invoke(null)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
                    super.onAdLoadFailed(adUnitId, error)
                    callback.invoke(error?.message ?: "Applovin reward error")
                }
            })
            rewardedAd?.loadAd()
        }
    }

    override fun show(display: Any, callback: AdPlacementListener?, extra: Map<String, Any>?) {
        // Deferred creation retries with the display Activity if given, else the stored context,
        // then loads. createAd sets pendingLoad
        // again if that context is not an Activity. A freshly started load is not ready, so this
        // call shows nothing.
        if(pendingLoad) {
            pendingLoad = false
            createAd((display as? Activity) ?: appContext as Context)
            load()
        }
        // If the ad is not ready, nothing is shown and the callback never gets an event.
        if(rewardedAd?.isReady==true) {
            rewardedAd?.setListener(object : RewardedListener() {
                override fun onUserRewarded(ad: MaxAd, reward: MaxReward?) {
                    super.onUserRewarded(ad, reward)
                    // Event codes: 2 reward with its amount, 0 displayed, -1 display failed with
                    // the message, 1 hidden.
                    callback?.onPlacementEvent(2, reward?.amount)
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    super.onAdDisplayed(ad)
                    callback?.onPlacementEvent(0, 0)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
                    super.onAdDisplayFailed(ad, error)
                    callback?.onPlacementEvent(-1, error?.message)
                }

                override fun onAdHidden(ad: MaxAd) {
                    super.onAdHidden(ad)
                    callback?.onPlacementEvent(1, 0)
                }
            })
            rewardedAd?.showAd()
        }
    }

    override fun destroy() {
        appContext = null
        rewardedAd?.apply {
            destroy()
            // Inside apply, this assigns the outer property, because MaxRewardedAd has no such
            // member.
            rewardedAd = null
        }
    }

    /**
     * Open, so loadAndWait and show can extend it. Clicked, started and completed are final and
     * only log.
     */
    open inner class RewardedListener : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            Timber.d("AppLovin rewarded loaded")
            retryAttempt =  0.0
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
            Timber.e("AppLovin rewarded error ${error?.message}")

            // Retry with exponential backoff, capped at 2^6 seconds.
            retryAttempt += 1.0
            // Delays are 2 s after the first failure, 4 s after the second and 64 s from the sixth
            // on. The runnable reads rewardedAd when it fires, so it does nothing after destroy.
            android.os.Handler(Looper.getMainLooper())
                .postDelayed(
                    Runnable { rewardedAd?.loadAd() },
                    TimeUnit.SECONDS.toMillis(
                        2.0.pow(if(6.0 > retryAttempt) retryAttempt else 6.0).toLong()
                    ))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            Timber.d("AppLovin rewarded displayed")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
            Timber.e("AppLovin rewarded display error ${error?.message}")
            // Reloading after a failed display or a hide keeps an ad ready for the next show.
            rewardedAd?.loadAd()
        }

        override fun onAdHidden(ad: MaxAd) {
            Timber.d("AppLovin rewarded closed")
            rewardedAd?.loadAd()
        }

        final override fun onAdClicked(ad: MaxAd) {
            Timber.d("AppLovin rewarded clicked")
        }

        final override fun onRewardedVideoStarted(ad: MaxAd) {
            Timber.d("AppLovin rewarded video started")
        }

        final override fun onRewardedVideoCompleted(ad: MaxAd) {
            Timber.d("AppLovin rewarded video completed")
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward?) {
            Timber.d("AppLovin rewarded user rewarded")
        }
    }

}
