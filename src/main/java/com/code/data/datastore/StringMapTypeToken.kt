/*
 * Captures the nullable map type HashMap<String?, String?> so Gson decodes JSON objects into
 * string maps.
 */
package com.code.data.datastore

class StringMapTypeToken : com.google.gson.reflect.TypeToken<HashMap<String?, String?>?>()
