package app.util.names

import fe.FirstType
import fe.SecondType

/**
 * Caches the canonical names of two types, read when the object is first used.
 */
object ClassNames {
    val firstCanonicalName: String = FirstType::class.java.getCanonicalName() as String
    val secondCanonicalName: String = SecondType::class.java.getCanonicalName() as String
}
