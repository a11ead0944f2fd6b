package app.ads

interface AdAssetInfo {
    val appId: String?
    val adId: String?
    val adSourceName: String
    /**
     * Codes used by AbstractAdSource: 1 banner, 2 interstitial, 3 native, 6 rewarded, 8 open app.
     */
    val placementType: Int
    val maxCache: Int
}
