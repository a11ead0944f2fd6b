/*
 * Dagger factory shared by two bindings and switched by an int variant fixed when it is built.
 * Variant 0 builds a WallpaperInteractor from a Scheduler, a PostExecutionThread and a Context.
 * Any other variant builds a DataStoreConfig from a Context, a PostExecutionThread and DataUtils.
 */
package com.code.app.view.download.interactor;

import android.content.Context;

import com.code.data.datastore.DataStoreConfig;
import com.code.data.utils.DataUtils;

import app.executor.PostExecutionThread;
import dagger.internal.Factory;
import javax.inject.Provider;
import io.reactivex.rxjava3.core.Scheduler;

@SuppressWarnings("rawtypes")
public final class InteractorFactory implements Factory {
    public final Provider providerOne;
    public final Provider providerTwo;
    public final Provider providerThree;

    /**
     * What each provider slot holds depends on this value. Providers must be passed in the order
     * the chosen branch casts them, or get() throws ClassCastException.
     */
    public final int variant;

    public InteractorFactory(Provider providerOne, Provider providerTwo, Provider providerThree, int variant) {
        this.variant = variant;
        this.providerOne = providerOne;
        this.providerTwo = providerTwo;
        this.providerThree = providerThree;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                Scheduler scheduler = (Scheduler) this.providerOne.get();
                PostExecutionThread postExecutionThread = (PostExecutionThread) this.providerTwo.get();
                Context context = (Context) this.providerThree.get();

                return new WallpaperInteractor(scheduler, postExecutionThread, context);
            // Every nonzero variant lands here, and in this branch the first provider supplies the
            // Context rather than a Scheduler.
            default:
                Context context2 = (Context) this.providerOne.get();
                PostExecutionThread postExecutionThread2 = (PostExecutionThread) this.providerTwo.get();
                DataUtils dataUtils = (DataUtils) this.providerThree.get();

                return new DataStoreConfig(context2, postExecutionThread2, dataUtils);
        }
    }
}
