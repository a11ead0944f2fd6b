package app.media

import io.reactivex.rxjava3.internal.operators.flowable.c_2

/**
 * Both getters may return null, so callers must check the result.
 */
interface MediaCatalog {
    fun getVideos(): c_2?

    fun getImages(): c_2?
}
