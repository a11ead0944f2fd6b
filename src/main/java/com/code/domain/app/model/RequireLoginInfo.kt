package com.code.domain.app.model

/**
 * The sign-in a site asks for, kept encrypted in ContentSelector.rlgnIf and restored by
 * SelectorRestorer.restoreSelectorFields.
 */
class RequireLoginInfo {
    /** The cookie domains saved after sign-in and sent with later requests. */
    var rqLgnCDs: ArrayList<String> = ArrayList()

    /** Regex that a cookie of a signed-in session matches. */
    var rqLgnCSgdIPat: String = ""

    /** True when the media data must be read in a signed-in WebView. */
    var rqLgnDtaWw: Boolean = false
}
