/*
 * Stores four providers at construction and resolves none of them until get() is called, then
 * hands their values straight to the GenericInteractor constructor. Whether those values are
 * shared between interactors depends on the providers supplied, not on this factory.
 */
package interactors;

import android.content.Context;

import app.clips.WebViewMediaSource;
import app.executor.PostExecutionThread;

import dagger.internal.Factory;

import io.reactivex.rxjava3.core.Scheduler;

import javax.inject.Provider;

import login.GenericInteractor;

/**
 * Dagger factory of {@link GenericInteractor} (AppComponent, for the service manager): each get()
 * builds a new interactor on the generic web view media source.
 */
public final class GenericInteractorFactory implements Factory<GenericInteractor> {
    public final Provider<? extends Context> context;

    public final Provider<? extends Scheduler> scheduler;

    public final Provider<? extends PostExecutionThread> postExecutionThread;

    public final Provider<? extends WebViewMediaSource> repository;

    public GenericInteractorFactory(Provider<? extends Context> context, Provider<? extends Scheduler> scheduler, Provider<? extends PostExecutionThread> postExecutionThread, Provider<? extends WebViewMediaSource> repository) {
        this.context = context;
        this.scheduler = scheduler;
        this.postExecutionThread = postExecutionThread;
        this.repository = repository;
    }

    @Override
    public GenericInteractor get() {
        // Every call asks each provider again, in the order context, scheduler, post-execution
        // thread, repository, which matches the constructor's parameter order.
        return new GenericInteractor(context.get(), scheduler.get(), postExecutionThread.get(), repository.get());
    }
}
