package com.code.data.datastore

/**
 * The subclass keeps HashMap<String, String> as its superclass type argument at runtime.
 */
internal class MapTypeTokenA : ce.a_2<HashMap<String, String>>() {
}
