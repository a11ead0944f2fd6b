/*
 * Holds a mutable app configuration in which every field has a default, so a freshly built
 * instance is usable before any loaded values arrive. The fields cover versioning and update
 * prompts, per-format ad source lists, rating and review behaviour, links, and a set of optional
 * ContentSelector values. The init block gives every ad source list the same two entries in the
 * same order.
 */
package com.code.domain.app.model



class AppConfig {

    var versionName: String = "1.0.0"

    /**
     * The default is -1, which equals EMPTY_CONFIG_VERSION, so an instance still carrying it can
     * be told apart by comparing against that constant.
     */
    var versionCode: Int = EMPTY_CONFIG_VERSION

    var updateUrl: String? = null

    var updateTitle: String? = null

    var updateMessage: String? = null

    var forceUpdate: Boolean = false

    var forceUpdateVersion: Int = 0

    var forceUpdateCancellable: Boolean = true

    /**
     * Unlike the other ad lists, this list is filled in place by init rather than replaced. It
     * still ends up with the same two entries.
     */
    var enabledAdSources: ArrayList<String> = ArrayList()

    var bannerAdSources: ArrayList<String> = ArrayList()

    var fullscreenAdSources: ArrayList<String> = ArrayList()

    var appOpenAdSources: ArrayList<String> = ArrayList()

    var nativeDetailsAdSources: ArrayList<String> = ArrayList()

    var nativeBannerAdSources: ArrayList<String> = ArrayList()

    var rewardedAdSources: ArrayList<String> = ArrayList()

    var appStoreUrl: String? = null

    var privacy: String? = null

    var site: String? = null

    var developerSite: String? = null

    /**
     * Nullable, but it starts as an empty list rather than null.
     */
    var apps: ArrayList<App>? = ArrayList()

    var appListTitle: String? = null

    //Show rating
    var showRating: Boolean = true

    var adSeed: Int = 8

    //Force Rating

    var forceRating: Boolean = false

    var forceRatingMax: Int = -1

    var forceRatingSkips: Int = 2

    var launchMax: Int = 1

    var actionMax: Int = 1

    var exitType: Int = 1

    //Review Message Config

    var reviewApi: Boolean = true

    var prefReso: Boolean = true

    var adFeedBigMedia: Boolean = true

    var adFeedFirstItem: Int = 10

    var adFeedRotateNumber: Int = 10

    var ibsub: Boolean = true

    var enableExcl: Boolean = true

    var rwdCf: String? = null

    var rwdBis: String? = null

    /**
     * Holds a single entry by default.
     */
    var reviewButtons: ArrayList<String> = arrayListOf("[ \u2b50\u2b50\u2b50\u2b50\u2b50 ]")

    var review5: Boolean = true

    var reviewFbk: Int = 3

    var rits: ContentSelector? = null

    var trill: ContentSelector? = null

    var tiks: ContentSelector? = null

    var imgr: ContentSelector? = null

    var hasRqLgn: Boolean = false

    var pis: ContentSelector? = null

    var ins: ContentSelector? = null

    var nimtv: ContentSelector? = null

    var fbs: ContentSelector? = null

    var twchs: ContentSelector? = null

    var tws: ContentSelector? = null

    var bya: ContentSelector? = null

    var oml: ContentSelector? = null

    var tbls: ContentSelector? = null

    /**
     * Holds the only list of ContentSelector values. Like the single selectors above, it defaults
     * to null.
     */
    var genps: ArrayList<ContentSelector>? = null

    var pisWsOnl: Boolean = false

    var pinterestPinPattern: String? = null

    var pinterestPinDirectUrl: String? = null

    var pinterestPinShortUrl: String? = null

    var instagramVideoPattern: String? = null

    var facebookUrl: String? = null

    var twitterUrl: String? = null

    var promotion: Promotion? = null

    var reviewMsg: Boolean = false

    var reviewTitles: ArrayList<String>? = null

    var reviewMessages: ArrayList<String>? = null

    /**
     * Runs after the property initializers above, so its lists replace or extend those empty
     * defaults. Each AppConfig builds its own lists, so changing one instance's ad sources leaves
     * other instances unchanged.
     */
    init {
        enabledAdSources.apply {
            add("admob")
            add("applovin")
        }
        bannerAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
        fullscreenAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
        nativeDetailsAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
        nativeBannerAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
        rewardedAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
        appOpenAdSources = ArrayList<String>().apply {
            add("admob")
            add("applovin")
        }
    }

    companion object {
        /**
         * A compile-time constant, which lets it serve as the versionCode default and as a value
         * to compare against.
         */
        const val EMPTY_CONFIG_VERSION = -1
    }
}
