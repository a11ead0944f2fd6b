package app.ads

import android.content.Context
import com.google.android.play.core.assetpacks.i1_2
import com.google.android.play.core.assetpacks.l2_2
import com.google.android.play.core.assetpacks.s1_2
import com.google.android.play.core.assetpacks.t1
import com.google.android.play.core.assetpacks.u0_2
import com.google.android.play.core.assetpacks.v_2
import java.io.File
import provider.InstanceFactory
import provider.LazyProviders
import provider.LazyValue
import provider.Provider

/**
 * Play Core asset-pack internals (a provider of the asset-pack storage under the app's external
 * files directory) that the decompiler had merged into AdSourceConfig; nothing in the app calls
 * it. It names Play Core's obfuscated internal types, which have no public counterpart.
 */
class AssetPackStorageFactory : Provider {
    /**
     * Each of the seven providers the factory was built from, in the order of the constructor.
     */
    @JvmField val enabledAdSources: Any
    @JvmField val bannerAdSources: Any
    @JvmField val interstitialAdSources: Any
    @JvmField val nativeAdSources: Any
    @JvmField val nativeAdBannerSources: Any
    @JvmField val rewardedAdSources: Any
    @JvmField val openAppAdSources: Any

    constructor(
        enabledAdSources: Provider,
        bannerAdSources: InstanceFactory,
        interstitialAdSources: Provider,
        nativeAdSources: l2_2,
        nativeAdBannerSources: Provider,
        rewardedAdSources: Provider,
        openAppAdSources: Provider
    ) {
        this.enabledAdSources = enabledAdSources
        this.bannerAdSources = bannerAdSources
        this.interstitialAdSources = interstitialAdSources
        this.nativeAdSources = nativeAdSources
        this.nativeAdBannerSources = nativeAdBannerSources
        this.rewardedAdSources = rewardedAdSources
        this.openAppAdSources = openAppAdSources
    }

    /**
     * Each call resolves the providers again; the rewarded provider is only wrapped lazily here,
     * not resolved.
     */
    override fun get(): Any {
        val folderName = (enabledAdSources as Provider).get() as String?
        val vValue = (bannerAdSources as Provider).get()
        val u0Value = (interstitialAdSources as Provider).get()
        val context: Context = (nativeAdSources as l2_2).a()
        val t1Value = (nativeAdBannerSources as Provider).get()
        val lazyValue: LazyValue = LazyProviders.lazy(rewardedAdSources as Provider)
        val s1Value = (openAppAdSources as Provider).get()
        val staticField = i1_2.f
        val vInstance = vValue as v_2
        val u0Instance = u0Value as u0_2
        val t1Instance = t1Value as t1
        val s1Instance = s1Value as s1_2

        // A null folderName uses the external files directory itself. getExternalFilesDir can
        // return null when storage is unavailable, and File with a null parent then makes
        // folderName a relative path.
        val file = if (folderName != null) File(context.getExternalFilesDir(null), folderName)
        else context.getExternalFilesDir(null)
        return i1_2(file, vInstance, context, t1Instance, lazyValue)
    }
}
