package bannerapi

/**
 * Picks the holder factory for an item of the banner pager (image or video page).
 */
interface BannerHolderProvider<T> {
    fun getHolderFactory(item: T): BannerHolderFactory<T>
}
