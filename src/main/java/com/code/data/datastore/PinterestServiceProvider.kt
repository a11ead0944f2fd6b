/*
 * Assembles PinterestService from nine providers: the context, Gson, the OkHttp client, the
 * preference mapper, the web-view result mapper, a Scheduler, the post-execution thread, DataUtils
 * and error reporting.
 */
package com.code.data.datastore

import android.content.Context
import mappers.PreferenceMapper
import app.mapper.WebViewResultMapper
import com.code.data.utils.DataUtils
import com.google.gson.Gson
import dagger.internal.Factory
import io.reactivex.rxjava3.core.Scheduler
import javax.inject.Provider
import reporting.ErrorReport
import app.executor.PostExecutionThread
import okhttp3.OkHttpClient

/**
 * Dagger factory of [PinterestService] (AppComponent).
 */
class PinterestServiceProvider(
    private val context: Provider<Context>,
    private val gson: Provider<Gson>,
    private val okHttpClient: Provider<OkHttpClient>,
    private val mapper: Provider<PreferenceMapper>,
    private val webViewResultMapper: Provider<WebViewResultMapper>,
    private val scheduler: Provider<Scheduler>,
    private val postExecutionThread: Provider<PostExecutionThread>,
    private val dataUtils: Provider<DataUtils>,
    private val errorReport: Provider<ErrorReport>,
) : Factory<PinterestService> {

    /**
     * Each call reads every provider once, in parameter order, and returns a fresh
     * PinterestService. A provider that throws stops construction before the service exists.
     * Whether the client or Gson is shared depends on what those providers return.
     */
    override fun get(): PinterestService = PinterestService(
        context.get(),
        gson.get(),
        okHttpClient.get(),
        mapper.get(),
        webViewResultMapper.get(),
        scheduler.get(),
        postExecutionThread.get(),
        dataUtils.get(),
        errorReport.get(),
    )
}
