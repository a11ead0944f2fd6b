/*
 * Attributes of one #EXT-X-MEDIA rendition, whose URI is always non-null.
 */
package com.code.app.downloader.hls

data class MediaType(
    val type: String?,
    val groupId: String?,
    val name: String?,
    val uri: String,
    val isDefault: String?,
    val language: String?,
)
