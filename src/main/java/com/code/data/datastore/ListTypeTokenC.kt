package com.code.data.datastore

/**
 * The subclass keeps List<String> as its superclass type argument at runtime.
 */
internal class ListTypeTokenC : ce.a_2<List<String>>()
