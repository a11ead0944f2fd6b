/*
 * Captures List<WebViewResult> for Gson; WebViewResultParser passes its type when it deserializes
 * href.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

internal class WebViewResultListToken2 : com.google.gson.reflect.TypeToken<List<WebViewResult>>() {
}
