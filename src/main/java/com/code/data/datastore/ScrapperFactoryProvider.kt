/*
 * Builds a ScrapperFactory for Dagger, taking its four dependencies from providers only when get()
 * is called.
 */
package com.code.data.datastore

import android.content.Context
import app.mapper.WebViewResultMapper
import com.code.data.utils.DataUtils
import dagger.internal.Factory
import app.executor.PostExecutionThread
import javax.inject.Provider

/**
 * Dagger factory of [ScrapperFactory] (AppComponent).
 */
class ScrapperFactoryProvider(
    private val context: Provider<Context>,
    private val postExecutionThread: Provider<PostExecutionThread>,
    private val dataUtils: Provider<DataUtils>,
    private val webViewResultMapper: Provider<WebViewResultMapper>,
) : Factory<ScrapperFactory> {

    /**
     * Each call constructs a new ScrapperFactory; whether its dependencies are shared across calls
     * depends on the providers given.
     */
    override fun get(): ScrapperFactory = ScrapperFactory(
        context.get(),
        postExecutionThread.get(),
        dataUtils.get(),
        webViewResultMapper.get(),
    )
}
