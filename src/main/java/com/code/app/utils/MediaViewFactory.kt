/*
 * Maps each banner item's media type to a holder factory. Video and image types get their own
 * factories, filled once in init, and any other type falls back to the image factory.
 */
package com.code.app.utils

import bannerapi.BannerHolderFactory
import bannerapi.BannerHolderProvider
import app.banner.ImageViewHolder
import app.banner.VideoViewHolder
import bannermodel.BannerItem

class MediaViewFactory : BannerHolderProvider<BannerItem> {
    private val holders = hashMapOf<BannerItem.MediaType, BannerHolderFactory<BannerItem>>()

    init {
        holders[BannerItem.MediaType.VIDEO] = VideoViewHolder.VideoHolderFactory()
        holders[BannerItem.MediaType.IMAGE] = ImageViewHolder.ImageHolderFactory()
    }

    override fun getHolderFactory(item: BannerItem): BannerHolderFactory<BannerItem> {
        return holders[item.type]
            ?: holders[BannerItem.MediaType.IMAGE]
            ?: throw IllegalArgumentException("Media type is not supported ${item.type}")
    }
}
