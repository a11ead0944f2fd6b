/*
 * Gson type token capturing HashMap<String, String>, the same type as MapTypeTokenA.
 */
package com.code.data.datastore

internal class MapTypeTokenB : com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
}
