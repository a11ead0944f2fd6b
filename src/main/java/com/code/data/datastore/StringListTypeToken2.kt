package com.code.data.datastore

import token.TypeToken

/**
 * A type token for a list of strings.
 */
class StringListTypeToken2 : TypeToken<List<String>>()
