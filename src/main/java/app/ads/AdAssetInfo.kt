package app.ads

import java.util.Locale

interface AdAssetInfo {
    val appId: String?
    val adId: String?
    val adSourceName: String
    /**
     * Codes used by AbstractAdSource: 1 banner, 2 interstitial, 3 native, 6 rewarded, 8 open app.
     */
    val placementType: Int
    val maxCache: Int

    /**
     * The placement of placementType as an AdType (code = ordinal + 1).
     */
    val adType: AdType
        get() = AdType.entries[placementType - 1]

    /**
     * The asset key of this placement, e.g. "admob_rewarded", as used for its ids in the ad
     * assets.
     */
    fun key(): String = adSourceName + "_" + AdType.nameOf(placementType).lowercase(Locale.ROOT)
}
