package login

import android.app.Application
import app.clips.ClipResolver
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

/**
 * Binds ConnectivityUseCase to a ClipResolver repository and adds no behaviour.
 */
class SettingsInteractor(
    context: Application,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: ClipResolver
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
