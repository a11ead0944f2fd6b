/*
 * Specialises ConnectivityUseCase for MediaLoader over a WebViewMediaSource repository. Unlike its
 * siblings, it accepts any Context rather than an Application; it declares no members.
 */
package login

import android.content.Context
import app.clips.WebViewMediaSource
import app.executor.PostExecutionThread
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import io.reactivex.rxjava3.core.Scheduler

class GenericInteractor(
    context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: WebViewMediaSource
) :
    ConnectivityUseCase<MediaLoader>(context, scheduler, postExecutionThread, repository)
