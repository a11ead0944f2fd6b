/*
 * Checks connectivity each time execute runs. When NetworkUtils reports offline, a LoadAction
 * holding a NetworkException is executed in place of the caller's source, so the error reaches the
 * callback through the usual subscription path.
 */
package app.usecase

import android.content.Context
import kotlin.Function2
import com.code.domain.logic.utils.NetworkUtils
import kotlin.Unit
import failures.NetworkException
import io.reactivex.rxjava3.core.Scheduler
import login.LoadAction
import app.executor.PostExecutionThread

abstract class ConnectivityUseCase<Repo>(
    val context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repo: Repo
) : UseCase<Repo>(scheduler, postExecutionThread, repo) {

    /**
     * Final, so a subclass cannot skip the check; a connection lost after this point is not caught
     * here.
     */
    final override fun <Result : Any> execute(
        flowSource: FlowableSource<Repo, Result>,
        callback: Function2<in Result?, in Throwable?, Unit>
    ) = if (!NetworkUtils.isOnline(context))
        super.execute(LoadAction(NetworkException("No connection")) as FlowableSource<Repo, Result>, callback)
    else
        super.execute(flowSource, callback)
}
