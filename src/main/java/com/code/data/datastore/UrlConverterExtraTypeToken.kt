package com.code.data.datastore

import com.google.gson.reflect.TypeToken

/**
 * Gson type of a selector's decrypted JSON, read by WebViewMediaSource.
 */
class UrlConverterExtraTypeToken : TypeToken<HashMap<String, HashMap<String, String>>>()
