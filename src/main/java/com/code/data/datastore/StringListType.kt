package com.code.data.datastore

/**
 * Subclassing ce.a_2 keeps the generic type argument in the class signature. Here that argument is
 * List<String?>?.
 */
class StringListType : ce.a_2<List<String?>?>()
