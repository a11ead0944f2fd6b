package request

import app.media.MediaCatalog
import app.usecase.FlowableSource
import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Flowable

/**
 * Asks the config catalog for the config it holds already (AppConfigRepository.loadConfig's
 * first request). A catalog that gives no stream completes with no value.
 */
class StoredConfigRequest : FlowableSource<MediaCatalog, AppConfig> {
    override fun createFlowable(repo: MediaCatalog): Flowable<AppConfig> =
        repo.getImages() ?: Flowable.empty()
}
