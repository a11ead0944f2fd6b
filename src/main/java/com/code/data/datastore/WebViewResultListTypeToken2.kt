/*
 * Captures the same List<WebViewResult> type for Gson deserialization through its type property.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

internal class WebViewResultListTypeToken2 : com.google.gson.reflect.TypeToken<List<WebViewResult>>() {
}
