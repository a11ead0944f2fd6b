/*
 * Captures the generic type List<String> so that Gson can read JSON arrays of strings.
 */
package com.code.data.datastore

internal class StringListTypeToken3 : com.google.gson.reflect.TypeToken<List<String>>()
