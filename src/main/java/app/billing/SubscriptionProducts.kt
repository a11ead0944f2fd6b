/*
 * Provides the billing SKU lists to a PurchaseObserver caller. getProducts returns a list seeded
 * in init with one remove-ads product ID. getPurchases builds a new list of two subscription IDs
 * from companion constants, whose prefix comes from productAliases with a default when the lookup
 * misses.
 */
package app.billing

import com.pelteto.lib.PurchaseObserver

class SubscriptionProducts : PurchaseObserver {
    val purchasedSkus = ArrayList<String>()

    init {
        val skuNames = ArrayList<String>()
        purchasedSkus.add("instadownload.advanceddownloader.com.remove_ads")
        skuNames.add("Remove Ads")
    }

    override fun onConnected() {}

    /**
     * Returns the field itself, so a caller that edits the list edits what later calls return.
     */
    override fun getProducts(): ArrayList<String> {
        return purchasedSkus
    }

    override fun getPurchases(): ArrayList<String> {
        return arrayListOf(removeAdsSku, removeAds7Sku)
    }

    companion object {
        val productAliases: Map<String, String> = mapOf(
            "com.videodownloader.twitchvoddownloader.downloadtwitchvideo" to "com.twitchdownloader"
        )

        /**
         * The map has no entry for this key, so the prefix falls back and the value is
         * "com.subscriptions.sub_remove_ads"; removeAds7Sku likewise becomes
         * "com.subscriptions.sub_remove_ad_7".
         */
        val removeAdsSku: String =
            (productAliases["instadownload.advanceddownloader.com"] ?: "com.subscriptions") +
                    ".sub_remove_ads"
        val removeAds7Sku: String =
            (productAliases["instadownload.advanceddownloader.com"] ?: "com.subscriptions") +
                    ".sub_remove_ad_7"
    }
}
