/*
 * Specialises ConnectivityUseCase for MediaLoader with an InstagramMediaSource repository. It adds
 * no members; every constructor argument is handed unchanged to the base class.
 */
package login

import android.app.Application
import app.clips.InstagramMediaSource
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

class ClipInteractor(
    context: Application,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: InstagramMediaSource
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
