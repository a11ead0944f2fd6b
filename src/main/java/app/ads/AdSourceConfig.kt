package app.ads

/**
 * Configuration for ad sources
 */
class AdSourceConfig {
    /**
     * The names of the ad networks ("admob", "applovin", "adcolony") allowed for each placement,
     * in the order they are tried.
     */
    @JvmField val enabledAdSources: List<String>
    @JvmField val bannerAdSources: List<String>
    @JvmField val interstitialAdSources: List<String>
    @JvmField val nativeAdSources: List<String>
    @JvmField val nativeAdBannerSources: List<String>
    @JvmField val rewardedAdSources: List<String>
    @JvmField val openAppAdSources: List<String>

    constructor(
        enabledSources: List<String>,
        bannerSources: List<String>,
        fullscreenSources: List<String>,
        nativeDetailsSources: List<String>,
        nativeBannerSources: List<String>,
        rewardedSources: List<String>,
        appOpenSources: List<String>
    ) {
        this.enabledAdSources = enabledSources
        this.bannerAdSources = bannerSources
        this.interstitialAdSources = fullscreenSources
        this.nativeAdSources = nativeDetailsSources
        this.nativeAdBannerSources = nativeBannerSources
        this.rewardedAdSources = rewardedSources
        this.openAppAdSources = appOpenSources
    }
}
