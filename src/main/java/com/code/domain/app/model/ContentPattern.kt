package com.code.domain.app.model

/**
 * The URL patterns of one site, kept encrypted in ContentSelector.patIf and restored by
 * SelectorRestorer.restoreSelectorFields. Every pattern is optional: callers fall back to their
 * built-in regex when one is null.
 */
class ContentPattern {
    /** Regex a URL must match to belong to the site. */
    var patSupportUrl: String? = null

    /** Regex whose group 1 is the post id. */
    var patPostId: String? = null

    /** Regex applied to a non-numeric post id; group 1 is the numeric id. */
    var patPostIdLevel2: String? = null

    /** Format of the direct post URL, %s is the post id. */
    var patDirUrl: String? = null

    /** Regex of the site's short links. */
    var patShortUrl: String? = null

    /** Further named patterns (e.g. "clip_id", "video_id"). */
    var patExtra: HashMap<String, String>? = null
}
