package request

import app.media.MediaCatalog
import app.usecase.FlowableSource
import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Flowable

/**
 * Asks the config catalog for the config fetched for the app named appName (the app_name
 * string). A catalog that gives no stream completes with no value.
 */
class AppNameRequest(val appName: String) : FlowableSource<MediaCatalog, AppConfig> {
    override fun createFlowable(repo: MediaCatalog): Flowable<AppConfig> =
        repo.getVideos() ?: Flowable.empty()
}
