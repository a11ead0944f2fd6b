package app.usecase

import android.content.Context
import app.function.Function2
import com.code.domain.logic.utils.NetworkUtils
import core.util.Unit
import failures.NetworkException
import reactive.Scheduler
import login.LoadAction
import threading.PostExecutionThread

abstract class ConnectivityUseCase<Repo>(
    val context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repo: Repo
) : UseCase<Repo>(scheduler, postExecutionThread, repo) {

    /**
     * This is final so subclasses cannot skip the connectivity check. Connectivity is checked only
     * once, when execute is called.
     */
    final override fun <Result> execute(
        flowSource: FlowableSource<Repo, Result>,
        callback: Function2<in Result?, in Throwable?, Unit>
    ) = if (!NetworkUtils.isOnline(context))
        super.execute(LoadAction(NetworkException("No connection")), callback)
    else
        super.execute(flowSource, callback)
}
