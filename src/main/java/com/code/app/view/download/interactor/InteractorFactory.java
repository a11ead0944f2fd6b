package com.code.app.view.download.interactor;

import android.content.Context;

import com.code.data.datastore.DataStoreConfig;
import com.code.data.utils.DataUtils;

import app.executor.PostExecutionThread;
import inject.ObjectFactory;
import provider.ValueProvider;
import scheduling.WorkScheduler;

/**
 * variant decides what get() builds and how each provider is read. The providers are raw types, so
 * a wrong order fails only at runtime with ClassCastException.
 */
public final class InteractorFactory implements ObjectFactory {
    public final ValueProvider providerOne;
    public final ValueProvider providerTwo;
    public final ValueProvider providerThree;

    public final int variant;

    public InteractorFactory(ValueProvider providerOne, ValueProvider providerTwo, ValueProvider providerThree, int variant) {
        this.variant = variant;
        this.providerOne = providerOne;
        this.providerTwo = providerTwo;
        this.providerThree = providerThree;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            // Variant 0 expects scheduler, post-execution thread and context, in that order.
            case 0:
                WorkScheduler scheduler = (WorkScheduler) this.providerOne.get();
                PostExecutionThread postExecutionThread = (PostExecutionThread) this.providerTwo.get();
                Context context = (Context) this.providerThree.get();

                return new WallpaperInteractor(scheduler, postExecutionThread, context);
            // Any other variant expects context, post-execution thread and DataUtils.
            default:
                Context context2 = (Context) this.providerOne.get();
                PostExecutionThread postExecutionThread2 = (PostExecutionThread) this.providerTwo.get();
                DataUtils dataUtils = (DataUtils) this.providerThree.get();

                return new DataStoreConfig(context2, postExecutionThread2, dataUtils);
        }
    }
}
