package com.code.data.datastore

/**
 * The subclass keeps the nested HashMap type as its superclass argument at runtime.
 */
internal class NestedMapTypeTokenB : ce.a_2<HashMap<String, HashMap<String, String>>>()
