package com.code.domain.app.model

import java.io.Serializable

/**
 * How media of one site is found, from the remote AppConfig. The script fields (parser, ws, wsjn,
 * wr, cv) are stored encrypted and go through EncryptUtils before use; patIf and rlgnIf are the
 * encrypted forms of pat and rlgnInfo.
 */
class ContentSelector : Serializable {
    /** Encrypted parser script. */
    var parser: String = ""
    /** Encrypted web view script. */
    var ws: String = ""
    /** Encrypted web view script for JSON data. */
    var wsjn: String = ""
    /** Encrypted JSON list of resources to watch. */
    var wr: String = ""
    /** Encrypted JSON map of url converters (regex to replacement). */
    var cv: String = ""
    var allowAds: Boolean = false
    var useUAPC: Boolean = false
    /** Delay before the web view script runs, in ms; null means the caller's default. */
    var wsDla: Long? = null
    /** Delay before the JSON web view script runs, in ms; null means the caller's default. */
    var wsjnDla: Long? = null
    /** Whether video may autoplay in the web view; null leaves the web view setting alone. */
    var vidato: Boolean? = null
    /** Download through the headless loader. */
    var dlHl: Boolean = false
    /** Use the element id as title. */
    var useIdTit: Boolean = false
    /** Apply ContentPattern.patPostIdLevel2 to non-numeric ids. */
    var patlv2: Boolean? = null
    var patIf: String? = null
    var pat: ContentPattern? = null
    var rlgnIf: String? = null
    var rlgnInfo: RequireLoginInfo? = null
}
