/*
 * Gson type token for deserializing a nullable list of nullable strings.
 */
package com.code.data.datastore

class StringListType : com.google.gson.reflect.TypeToken<List<String?>?>()
