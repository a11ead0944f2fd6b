package app.ads

/**
 * The ad placements, in the order of their codes: code = ordinal + 1 (1 banner, 2 interstitial,
 * 3 native, 4 native banner, 5 native exit, 6 rewarded, 7 the banner's lazy second request,
 * 8 open app). The lower-case name is the middle part of the ad asset keys
 * ("admob_banner_id", "admob_rewarded_max_cache", ...).
 */
enum class AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    NATIVE_BANNER,
    NATIVE_EXIT,
    REWARDED,
    BANNER_LAZY,
    OPEN_APP;

    companion object {
        /**
         * The name of the placement with this code; an unknown code throws.
         */
        @JvmStatic
        fun nameOf(code: Int): String = entries[code - 1].name
    }
}
