/*
 * Turns an InstagramResponse into a MediaFile. The top-level shortCodeMedia maps with a null
 * parent, and when it has children, each child edge maps with that top-level item as its parent.
 */
package com.code.data.datastore

import com.code.data.model.instagram.InstagramResponse
import com.code.domain.app.model.MediaFile
import app.mapper.InstagramMediaMapper

internal class InstagramResponseMapper(
    private val mapper: InstagramMediaMapper
) : io.reactivex.rxjava3.functions.Function<InstagramResponse, MediaFile> {

  override fun apply(response: InstagramResponse): MediaFile {
    val mediaItem = mapper.toMediaFile(response.graphql.shortCodeMedia, null)
    response.graphql.shortCodeMedia.takeIf { it.children != null }?.run {
      val list: MutableList<MediaFile> = ArrayList()
      // If children is present but edges is null, nothing is added, and children ends up as an
      // empty list rather than null.
      response.graphql.shortCodeMedia.children?.edges?.forEach {
        list.add(mapper.toMediaFile(it.shortCodeMedia, response.graphql.shortCodeMedia))
      }
      mediaItem.children = list
    }
    return mediaItem
  }
}
