/*
 * Gson type token for reading JSON into a nullable WebViewResult list.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

class WebViewResultListToken : com.google.gson.reflect.TypeToken<List<WebViewResult?>?>()
