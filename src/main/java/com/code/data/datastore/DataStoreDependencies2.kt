/*
 * Bundles the Android context, post-execution thread and DataUtils, passed together to data-store
 * classes such as WebViewScrapTask.
 */
package com.code.data.datastore

import android.content.Context
import com.code.data.utils.DataUtils
import app.executor.PostExecutionThread

class DataStoreDependencies2(val context: Context,
                                     val postExecutionThread: PostExecutionThread,
                                     val dataUtils: DataUtils)
