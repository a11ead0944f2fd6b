package app.usecase

import reactive.Observable

/**
 * Only builds the stream. UseCase.execute chooses the threads and subscribes.
 */
interface FlowableSource<in Repo, Result> {
    fun createFlowable(repo: Repo): Observable<Result>
}
