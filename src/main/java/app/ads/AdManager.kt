package app.ads

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.code.app.view.main.MainActivity
import holders.AdHolder
import holders.BannerAdHolder
import holders.InterstitialAdHolder
import holders.NativeAdHolder
import holders.OpenAppAdHolder
import dagger.Lazy

/**
 * Central manager for all ad types and placements
 */
abstract class AdManager {
    /**
     * Every holder must be assigned before its getter, canShow or a show call runs; reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var adSettings: Lazy<AdSettings>
    lateinit var banner: Lazy<BannerAdHolder>
    lateinit var interstitial: Lazy<InterstitialAdHolder>
    lateinit var nativeAd: Lazy<NativeAdHolder>
    lateinit var nativeAdExit: Lazy<NativeAdHolder>
    lateinit var nativeAdBanner: Lazy<NativeAdHolder>
    lateinit var rewarded: Lazy<AdHolder>
    lateinit var openApp: Lazy<OpenAppAdHolder>

    open fun onAttach(context: Context) {
        // No-op by default
    }

    abstract fun onActivityCreated(activity: Activity)

    open fun onActivityResumed(activity: Activity) {
        // No-op by default
    }

    open fun onActivityPaused(activity: Activity) {
        // No-op by default
    }

    /**
     * Get the ad settings instance
     */
    fun getAdSettingsRef(): Lazy<AdSettings> {
        return adSettings
    }

    /**
     * Get the banner ad holder
     */
    fun getBannerRef(): Lazy<BannerAdHolder> {
        return banner
    }

    /**
     * Get the interstitial ad holder
     */
    fun getInterstitialRef(): Lazy<InterstitialAdHolder> {
        return interstitial
    }

    /**
     * Get the native ad holder
     */
    fun getNativeAdRef(): Lazy<NativeAdHolder> {
        return nativeAd
    }

    /**
     * Get the native ad exit holder
     */
    fun getNativeAdExitRef(): Lazy<NativeAdHolder> {
        return nativeAdExit
    }

    /**
     * Get the native ad banner holder
     */
    fun getNativeAdBannerRef(): Lazy<NativeAdHolder> {
        return nativeAdBanner
    }

    /**
     * Get the rewarded ad holder
     */
    fun getRewardedRef(): Lazy<AdHolder> {
        return rewarded
    }

    /**
     * Check if ads can be shown
     *
     * @param checkEnabled whether [isEnabled] must also hold
     * @return true if ads can be shown based on current settings
     */
    fun canShow(checkEnabled: Boolean): Boolean {
        // With checkEnabled, isEnabled is tested first, so the settings Lazy is not resolved when
        // the manager is disabled.
        return if (checkEnabled) {
            isEnabled() && getAdSettingsRef().get().isAdEnabled()
        } else {
            getAdSettingsRef().get().isAdEnabled()
        }
    }

    /**
     * Abstract method to check if ads are enabled globally
     */
    abstract fun isEnabled(): Boolean

    /**
     * Load ads with the provided config
     *
     * @param context The MainActivity context
     * @param adSourceConfig Active ad configurations
     */
    abstract fun loadAds(context: MainActivity, adSourceConfig: AdSourceConfig)

    /**
     * Show an interstitial ad
     *
     * @param event Placement event code
     * @param container Host passed on to the interstitial
     */
    fun showInterstitial(event: Int, container: FragmentActivity) {
        // Both the manager switch and the settings must allow ads; otherwise the event is dropped
        // without notice.
        if (!canShow(true)) {
            return // Not available
        }
        getInterstitialRef().get().onPlacementEvent(event, container)
    }

    /**
     * Show a native exit ad
     */
    fun showNativeExitAd() {
        val holder = getNativeAdExitRef().get()
        // Shows only when the holder's own settings allow ads and its loader reports enabled.
        if (holder.adSettings.isAdEnabled() && holder.loader.isEnabled()) {
            holder.show()
        }
    }

    /**
     * Destroy all ad resources
     */
    abstract fun destroy()
}
