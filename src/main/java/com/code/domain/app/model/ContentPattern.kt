package com.code.domain.app.model

import java.io.Serializable

/**
 * Url patterns of one site, kept encrypted in ContentSelector.patIf and restored into
 * ContentSelector.pat (SelectorRestorer.restoreSelectorFields). Each is a regular expression or
 * a format string; a null one makes the caller use its built-in default.
 */
class ContentPattern : Serializable {
    /** Regex a url must match to be handled by this selector. */
    var patSupportUrl: String? = null
    /** Regex whose first group is the post id. */
    var patPostId: String? = null
    /** Regex applied to a non-numeric post id to get the real id. */
    var patPostIdLevel2: String? = null
    /** Format string (one %s for the id) of the post's direct url. */
    var patDirUrl: String? = null
    /** Regex recognising the site's short urls. */
    var patShortUrl: String? = null
    /** Further named patterns, e.g. "clip_id" and "video_id". */
    var patExtra: HashMap<String, String>? = null
}
