package com.code.data.datastore

import com.google.gson.reflect.TypeToken

/**
 * A type token for a map of strings to strings.
 */
class StringMapTypeToken2 : TypeToken<HashMap<String, String>>()
