/*
 * Gson type token capturing List<String>, so the generic element type survives erasure.
 */
package com.code.data.datastore

internal class ListTypeTokenA : com.google.gson.reflect.TypeToken<List<String>>()
