/*
 * Bundles the application context, the post-execution thread and DataUtils, each drawn from its
 * provider, into one DataStoreDependencies2 value.
 */
package com.code.data.datastore

import android.content.Context
import com.code.data.utils.DataUtils
import dagger.internal.Factory
import app.executor.PostExecutionThread
import javax.inject.Provider

/**
 * Dagger factory of [DataStoreDependencies2] (AppComponent).
 */
class DataStoreDependencies2Provider(
    private val context: Provider<Context>,
    private val postExecutionThread: Provider<PostExecutionThread>,
    private val dataUtils: Provider<DataUtils>,
) : Factory<DataStoreDependencies2> {

    /**
     * Every call builds a new object and calls each provider once, in the order of the
     * constructor's arguments.
     */
    override fun get(): DataStoreDependencies2 = DataStoreDependencies2(
        context.get(),
        postExecutionThread.get(),
        dataUtils.get(),
    )
}
