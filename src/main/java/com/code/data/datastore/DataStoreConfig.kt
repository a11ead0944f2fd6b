package com.code.data.datastore

import android.content.Context
import com.code.data.utils.DataUtils
import app.executor.PostExecutionThread

/**
 * A class that represents the configuration for a data store.
 *
 * This configuration includes the application context, post-execution thread, and data utility class used in the data store.
 *
 * @property context The application context used by the data store.
 * @property postExecutionThread The post-execution thread used by the data store.
 * @property dataUtils The data utility class used by the data store.
 */
class DataStoreConfig(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
)
