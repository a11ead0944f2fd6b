/*
 * Gson type token for deserializing a nullable list of nullable WebViewResult objects.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

class WebViewResultListType3 : com.google.gson.reflect.TypeToken<List<WebViewResult?>?>()
