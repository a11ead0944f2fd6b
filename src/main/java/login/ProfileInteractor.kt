package login

import android.app.Application
import app.clips.ProfileRepository
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

/**
 * Binds ConnectivityUseCase to a ProfileRepository repository and adds no behaviour.
 */
class ProfileInteractor(
    context: Application,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: ProfileRepository
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
