/*
 * Gives Gson the runtime generic type HashMap<String, String> for deserializing.
 */
package com.code.data.datastore

class HashMapTypeToken : com.google.gson.reflect.TypeToken<HashMap<String, String>>()
