/*
 * Loads the media file at a path as a Flowable.
 */
package app.media

import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable

interface MediaLoader {
    fun loadMedia(path: String): Flowable<MediaFile>
}
