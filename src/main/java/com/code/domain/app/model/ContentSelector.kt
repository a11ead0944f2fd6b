package com.code.domain.app.model

import java.io.Serializable

/**
 * How one site is handled, as delivered in the remote app config (read with Gson, so the property
 * names are the JSON keys). Script and list fields hold encrypted text that the media sources
 * decrypt with EncryptUtils before building a ContentParser.
 */
class ContentSelector : Serializable {
    /** Encrypted parser script. */
    var parser: String = ""

    /** Encrypted WebView script. */
    var ws: String = ""

    /** Encrypted WebView script that reads the page's JSON data. */
    var wsjn: String? = null

    /** Encrypted JSON list of resource patterns to watch. */
    var wr: String = ""

    /** Encrypted JSON map of URL rewrite rules (regex to replacement). */
    var cv: String = ""

    /** Encrypted JSON map of named extra rewrite rule sets. */
    var cvEx: String? = null

    /** Encrypted JSON list of URL parts that mean an error page. */
    var erls: String = ""

    /** File names blocked while the page loads. */
    var bl: ArrayList<String> = ArrayList()

    /** File names blocked while the JSON script runs. */
    var bljn: ArrayList<String> = ArrayList()

    /** Run the WebView script on page events. */
    var useWSPE: Boolean = true

    /** Run the JSON script on page events. */
    var useWSJNPE: Boolean = false

    /** The page events ("cv", "pf") on which the JSON script runs. */
    var jnpes: ArrayList<String>? = null

    /** Use the desktop user agent. */
    var useUAPC: Boolean = false

    /** Let ads load in the scraping WebView. */
    var allowAds: Boolean = false

    /** Delay before the WebView script runs, in ms. */
    var wsDla: Long? = null

    /** Delay before the JSON script runs, in ms. */
    var wsjnDla: Long? = null

    /** Let videos autoplay in the scraping WebView. */
    var vidato: Boolean? = null

    /** Download the page html first and scrape it (instead of loading the page). */
    var dlHl: Boolean = false

    /** Use the post id as the title. */
    var useIdTit: Boolean = false

    /** Narrow a non-numeric post id with the level-2 pattern. */
    var patlv2: Boolean? = null

    /** Encrypted ContentPattern JSON. */
    var patIf: String? = null

    /** The URL patterns, restored from patIf. */
    var pat: ContentPattern? = null

    /** Encrypted RequireLoginInfo JSON. */
    var rlgnIf: String? = null

    /** The sign-in info, restored from rlgnIf. */
    var rlgnInfo: RequireLoginInfo? = null

    /** Intent URI that reposts a download in the site's app. */
    var repostIntent: String? = null
}
