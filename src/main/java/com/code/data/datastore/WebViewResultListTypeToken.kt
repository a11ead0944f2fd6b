/*
 * Captures List<WebViewResult> for Gson so a JSON array decodes into typed results.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

class WebViewResultListTypeToken : com.google.gson.reflect.TypeToken<List<WebViewResult>>()
