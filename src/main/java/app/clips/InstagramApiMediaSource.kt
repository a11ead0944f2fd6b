/*
 * Builds a source from the app config read at call time and the injected service, then flat-maps
 * what it emits through a mapper bound to the same service and the requested link to produce media
 * files.
 */
package app.clips

import com.code.data.datastore.ClassTypes
import com.code.data.datastore.ContentConfigLoader
import com.code.data.datastore.PinterestService
import com.code.data.datastore.WebViewResultMapper3
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable
import app.media.MediaLoader

class InstagramApiMediaSource(private val dataStore: PinterestService) : MediaLoader {

    override fun loadMedia(mediaUrl: String): Flowable<MediaFile> {
        val dataStore = dataStore
        val config = AppConfigRepository.currentConfig

        val mapper = WebViewResultMapper3(dataStore, mediaUrl)
        val parserSource = ClassTypes.fromCallable(ContentConfigLoader(config, dataStore))

        return parserSource.flatMap(mapper)
    }
}
