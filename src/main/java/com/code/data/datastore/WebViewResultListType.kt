/*
 * Gives Gson the full runtime type List<WebViewResult> for deserializing result lists.
 */
package com.code.data.datastore

import com.google.gson.reflect.TypeToken
import com.code.data.model.webview.WebViewResult

class WebViewResultListType : TypeToken<List<WebViewResult>>()
