/*
 * Builds a TwitchDataStore for Dagger from seven providers, resolving each one only when get() is
 * called, in constructor order.
 */
package com.code.data.datastore

import android.content.Context
import app.executor.PostExecutionThread
import app.mapper.WebViewResultMapper
import app.network.TwitchAuthApi
import app.network.TwitchVideoApi
import clips.ClipProvider
import com.code.data.utils.DataUtils
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Dagger factory of [TwitchDataStore] (AppComponent).
 */
class TwitchDataStoreProvider(
    private val context: Provider<Context>,
    private val postExecutionThread: Provider<PostExecutionThread>,
    private val dataUtils: Provider<DataUtils>,
    private val webViewResultMapper: Provider<WebViewResultMapper>,
    private val twitchAuthApi: Provider<TwitchAuthApi>,
    private val twitchVideoApi: Provider<TwitchVideoApi>,
    private val flavor: Provider<ClipProvider>,
) : Factory<TwitchDataStore> {

    /**
     * Each call returns a new store whose token starts null, so an app token fetched by one store
     * is not reused by another; the flavor given here picks the credentials that store will
     * request.
     */
    override fun get(): TwitchDataStore = TwitchDataStore(
        context.get(),
        postExecutionThread.get(),
        dataUtils.get(),
        webViewResultMapper.get(),
        twitchAuthApi.get(),
        twitchVideoApi.get(),
        flavor.get(),
    )
}
