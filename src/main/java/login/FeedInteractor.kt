/*
 * Specialises ConnectivityUseCase for MediaLoader with an InstagramApiMediaSource repository. It
 * has no body, so all execution behaviour comes from the base class.
 */
package login

import android.app.Application
import app.clips.InstagramApiMediaSource
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

class FeedInteractor(
    context: Application,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: InstagramApiMediaSource
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
