/*
 * Gson type token capturing nested string HashMaps, the same type as NestedMapTypeTokenA.
 */
package com.code.data.datastore

internal class NestedMapTypeTokenC : com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, String>>>()
