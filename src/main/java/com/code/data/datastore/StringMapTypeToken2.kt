package com.code.data.datastore

import token.TypeToken

/**
 * A type token for a map of strings to strings.
 */
class StringMapTypeToken2 : TypeToken<HashMap<String, String>>()
