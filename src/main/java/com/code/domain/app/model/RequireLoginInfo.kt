package com.code.domain.app.model

import java.io.Serializable

/**
 * Sign-in requirements of one site, kept encrypted in ContentSelector.rlgnIf and restored into
 * ContentSelector.rlgnInfo.
 */
class RequireLoginInfo : Serializable {
    /** Whether media data must be loaded in the (signed-in) web view. */
    var rqLgnDtaWw: Boolean = false
    /** Cookie domains (urls) whose cookies make up the sign-in. */
    var rqLgnCDs: ArrayList<String> = ArrayList()
    /** Regex a cookie string matches once the user is signed in. */
    var rqLgnCSgdIPat: String = ""
}
