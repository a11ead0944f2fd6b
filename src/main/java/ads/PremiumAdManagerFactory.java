package ads;

import app.ads.AdSettings;
import app.ads3.AdManager;
import com.code.domain.logic.model.AppAssets;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import holders.AdHolder;
import holders.BannerAdHolder;
import holders.InterstitialAdHolder;
import holders.NativeAdHolder;
import holders.OpenAppAdHolder;
import javax.inject.Provider;

/**
 * Builds the ad manager of the app (app.ads3.AdManager, the "premium" one that honours the
 * remove-ads purchase through its settings) and hands it each placement lazily, so no placement
 * is built before the manager first uses it.
 */
public final class PremiumAdManagerFactory implements Factory<AdManager> {
    private final Provider<? extends AppAssets> assetsProvider;
    private final Provider<InterstitialAdHolder> interstitialProvider;
    private final Provider<BannerAdHolder> bannerProvider;
    private final Provider<OpenAppAdHolder> openAppProvider;
    private final Provider<AdHolder> rewardedProvider;
    private final Provider<NativeAdHolder> nativeAdProvider;
    private final Provider<NativeAdHolder> nativeAdExitProvider;
    private final Provider<NativeAdHolder> nativeAdBannerProvider;
    private final Provider<AdSettings> adSettingsProvider;

    /**
     * The placements come in the component's order: interstitial, banner, open app, rewarded,
     * then the three native ones (feed, exit, native banner), and last the settings.
     */
    public PremiumAdManagerFactory(Provider<? extends AppAssets> assetsProvider,
            Provider<InterstitialAdHolder> interstitialProvider, Provider<BannerAdHolder> bannerProvider,
            Provider<OpenAppAdHolder> openAppProvider, Provider<AdHolder> rewardedProvider,
            Provider<NativeAdHolder> nativeAdProvider, Provider<NativeAdHolder> nativeAdExitProvider,
            Provider<NativeAdHolder> nativeAdBannerProvider, Provider<AdSettings> adSettingsProvider) {
        this.assetsProvider = assetsProvider;
        this.interstitialProvider = interstitialProvider;
        this.bannerProvider = bannerProvider;
        this.openAppProvider = openAppProvider;
        this.rewardedProvider = rewardedProvider;
        this.nativeAdProvider = nativeAdProvider;
        this.nativeAdExitProvider = nativeAdExitProvider;
        this.nativeAdBannerProvider = nativeAdBannerProvider;
        this.adSettingsProvider = adSettingsProvider;
    }

    @Override
    public AdManager get() {
        AdManager manager = new AdManager(assetsProvider.get());
        manager.adSettings = DoubleCheck.lazy(adSettingsProvider);
        manager.banner = DoubleCheck.lazy(bannerProvider);
        manager.interstitial = DoubleCheck.lazy(interstitialProvider);
        manager.nativeAd = DoubleCheck.lazy(nativeAdProvider);
        manager.nativeAdExit = DoubleCheck.lazy(nativeAdExitProvider);
        manager.nativeAdBanner = DoubleCheck.lazy(nativeAdBannerProvider);
        manager.rewarded = DoubleCheck.lazy(rewardedProvider);
        manager.openApp = DoubleCheck.lazy(openAppProvider);
        return manager;
    }
}
