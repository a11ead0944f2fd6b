package interactor

import app.executor.PostExecutionThread
import app.media.MediaCatalog
import app.usecase.UseCase
import io.reactivex.rxjava3.core.Scheduler

/**
 * Loads the remote AppConfig from the config catalog (com.code.app.data.AppConfigRepository) on
 * scheduler and delivers it on the post-execution thread; adds no behaviour to UseCase.
 */
class AppConfigInteractor(
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: MediaCatalog
) : UseCase<MediaCatalog>(scheduler, postExecutionThread, repository)
