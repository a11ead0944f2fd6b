package com.code.data.datastore

/**
 * The subclass fixes List<String> in its generic superclass, where it survives type erasure.
 */
class StringListTypeToken : ce.a_2<List<String>>()
