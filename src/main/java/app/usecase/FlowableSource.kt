/*
 * Creates the Flowable that a UseCase subscribes to from its repository.
 */
package app.usecase

import io.reactivex.rxjava3.core.Flowable

interface FlowableSource<in Repo, Result : Any> {
    fun createFlowable(repo: Repo): Flowable<Result>
}
