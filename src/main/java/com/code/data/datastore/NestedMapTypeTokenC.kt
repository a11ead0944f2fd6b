package com.code.data.datastore

/**
 * The subclass keeps the nested HashMap type as its superclass argument at runtime.
 */
internal class NestedMapTypeTokenC : ce.a_2<HashMap<String, HashMap<String, String>>>()
