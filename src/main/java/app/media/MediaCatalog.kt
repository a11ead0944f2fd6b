/*
 * Supplies AppConfig streams for videos and images; either may be null.
 */
package app.media

import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Flowable

interface MediaCatalog {
    fun getVideos(): Flowable<AppConfig>?

    fun getImages(): Flowable<AppConfig>?
}
