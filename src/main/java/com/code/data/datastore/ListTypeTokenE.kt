package com.code.data.datastore

/**
 * The subclass keeps List<String> as its superclass type argument at runtime.
 */
internal class ListTypeTokenE : ce.a_2<List<String>>()
