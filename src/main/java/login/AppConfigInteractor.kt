/*
 * Specialises ConnectivityUseCase for MediaLoader with a FallbackMediaSource repository. The
 * context, scheduler and post-execution thread go straight to the base class, since this class has
 * no body.
 */
package login

import android.app.Application
import app.clips.FallbackMediaSource
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

class AppConfigInteractor(
    context: Application,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: FallbackMediaSource
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
