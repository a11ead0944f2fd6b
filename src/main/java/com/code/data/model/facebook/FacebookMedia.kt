/*
 * A mutable holder for one Facebook media item's size, kind, title and links, defaulting to zero
 * or empty.
 */
package com.code.data.model.facebook

class FacebookMedia {
    var duration: Long = 0
    var height = 0
    var isVideo = false
    var width = 0
    var id = ""
    var title = ""
    var url = ""
    var thumbnail = ""
}
