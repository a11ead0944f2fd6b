package com.code.data.datastore

import android.content.Context
import app.mapper.InstagramMediaMapper
import app.mapper.WebViewResultMapper
import app.network.InstagramApi
import com.code.data.utils.DataUtils
import app.executor.PostExecutionThread

/**
 * A class that represents the dependencies required by the data store.
 *
 * @property context The application context.
 * @property service The Instagram API service.
 * @property mapper The Instagram media mapper.
 * @property postExecutionThread The post-execution thread.
 * @property webViewResultMapper The mapper for WebView results.
 * @property dataUtils The data utility class.
 */
class DataStoreDependencies(
    val context: Context,
    val service: InstagramApi,
    val mapper: InstagramMediaMapper,
    val postExecutionThread: PostExecutionThread,
    val webViewResultMapper: WebViewResultMapper,
    val dataUtils: DataUtils,
)
