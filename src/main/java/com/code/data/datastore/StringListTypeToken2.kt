package com.code.data.datastore

import com.google.gson.reflect.TypeToken

/**
 * A type token for a list of strings.
 */
class StringListTypeToken2 : TypeToken<List<String>>()
