/*
 * UseCase with a Context as its repository; it only forwards the scheduler, post-execution thread
 * and context to the base class.
 */
package com.code.app.view.download.interactor

import android.content.Context
import app.executor.PostExecutionThread
import io.reactivex.rxjava3.core.Scheduler
import app.usecase.UseCase

class WallpaperInteractor(
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: Context
) : UseCase<Context>(scheduler, postExecutionThread, repository)
