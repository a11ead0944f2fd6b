/*
 * Captures the generic type List<String> for Gson, which erasure would otherwise lose.
 */
package com.code.data.datastore

class StringListTypeToken : com.google.gson.reflect.TypeToken<List<String>>()
