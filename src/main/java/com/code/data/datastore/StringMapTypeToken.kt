package com.code.data.datastore

/**
 * The captured type allows a null map and null keys and values.
 */
class StringMapTypeToken : ce.a_2<HashMap<String?, String?>?>()
