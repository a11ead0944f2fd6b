/*
 * Gathers six collaborators into one DataStoreDependencies object: the context, the Instagram API
 * service, the media and web-view result mappers, the post-execution thread and DataUtils.
 */
package com.code.data.datastore

import android.content.Context
import app.mapper.InstagramMediaMapper
import app.mapper.WebViewResultMapper
import app.network.InstagramApi
import com.code.data.utils.DataUtils
import dagger.internal.Factory
import app.executor.PostExecutionThread
import javax.inject.Provider

/**
 * Dagger factory of [DataStoreDependencies] (AppComponent).
 */
class DataStoreDependenciesProvider(
    private val context: Provider<Context>,
    private val service: Provider<InstagramApi>,
    private val mapper: Provider<InstagramMediaMapper>,
    private val postExecutionThread: Provider<PostExecutionThread>,
    private val webViewResultMapper: Provider<WebViewResultMapper>,
    private val dataUtils: Provider<DataUtils>,
) : Factory<DataStoreDependencies> {

    /**
     * Builds a new object on each call and runs each provider's get() once, in parameter order, so
     * whether a dependency is shared is up to that provider.
     */
    override fun get(): DataStoreDependencies = DataStoreDependencies(
        context.get(),
        service.get(),
        mapper.get(),
        postExecutionThread.get(),
        webViewResultMapper.get(),
        dataUtils.get(),
    )
}
