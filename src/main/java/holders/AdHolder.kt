package holders

import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdSettings
import com.quatera.lib.provider.AdSourceQueue
import java.util.LinkedList
import timber.log.Timber

/**
 * One ad placement: the settings that gate it and the queue of providers, one per ad network,
 * that can fill it (AbstractAdSource adds them).
 */
open class AdHolder(val adSettings: AdSettings) : AdPlacementListener {
    val loader = AdSourceQueue()

    /**
     * Loads the providers one after the other until one has an ad, then runs onFinished, which
     * also runs when none has one.
     */
    fun load(onFinished: () -> Unit) {
        loader.preloadAndWait(LinkedList<AdProvider?>(loader.sources)) { _: String? -> onFinished() }
    }

    /**
     * Starts loading every provider again (after the activity is created anew).
     */
    fun resume() {
        loader.prepareAll(adSettings)
    }

    /**
     * Starts loading every provider of the placement with the given settings. The ad manager
     * calls it (its destroy()) right after loadAds has filled the placements, for each placement
     * whose settings allow ads, before the banner is shown: so it readies the ads, it does not
     * drop them.
     */
    fun destroy(settings: AdSettings) {
        loader.prepareAll(settings)
    }

    /**
     * Shows the first provider that has an ad in eventData (the activity or view that displays
     * it); the placement code is handed on in the arguments. Nothing happens when ads are off or
     * no provider is ready.
     */
    override fun onPlacementEvent(event: Int, eventData: Any?) {
        if (!adSettings.isAdEnabled() || eventData == null) return
        try {
            loader.getFirstAdSource(adSettings)?.show(eventData, null, mapOf("event" to event))
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }

    /**
     * Tells a rewarded placement's caller about the reward: event 2 carries the amount.
     */
    class ShowRequest(val name: String, val listener: AdLoadListener) : AdPlacementListener {
        override fun onPlacementEvent(event: Int, eventData: Any?) {
            if (event == 2) {
                listener.onRewardEarned((eventData as? Number)?.toInt() ?: 0, name)
            }
        }
    }
}
