package app.ads4

import holders.NativeAdHolder as AdPreferences
import app.ads.AdManager
import app.ads.AdSettings

/**
 * Contains the state about showing ads.
 */
class AdController(val provider: AdManager) {

    /**
     * The ad config.
     */
    val config = provider.getNativeAdBannerRef().get() as AdPreferences
    val settings = provider.getAdSettingsRef().get() as AdSettings

    /**
     * A flag whether can show ad or not.
     */
    var canShowAd = true

    val willShowAdFunction: (Int, Int) -> Boolean = ::willShowAd

    var firstAdPosition: Int = settings.getFirstItem()

    var adInterval: Int = settings.getRotateNumber()

    var adsEnabled: Boolean = settings.isAdEnabled()

    /**
     * The big-media setting the ad positions were last read with; the list adapter reads them
     * again from the settings when it changes.
     */
    var bigMedia: Boolean = settings.isBigMedia()

    /**
     * True at firstAdPosition, then at multiples of adInterval from firstAdPosition + adInterval
     * on: first 3 and interval 5 give 3, 10, 15. An interval of zero or less allows only the
     * first.
     */
    fun willShowAd(p1: Int, p2: Int): Boolean {
        return p1 == firstAdPosition || (adInterval > 0 && p1 >= (firstAdPosition +
                adInterval) && p1 % adInterval == 0)
    }
}
