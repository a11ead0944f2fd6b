/*
 * Immutable, serializable holder of two values with value-based equality.
 */
package core.util

import java.io.Serializable

class Pair<out A, out B>(private val first: A, private val second: B) : Serializable {

    fun getFirst(): A = first

    fun getSecond(): B = second

    /**
     * The Copy getters return the same references as the plain getters.
     */
    fun getFirstCopy(): A = first

    fun getSecondCopy(): B = second

    /**
     * Both components are compared with ==, so pairs with different type arguments but equal
     * contents are equal; hashCode mixes the same fields as 31*hash(first)+hash(second), with null
     * counting as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pair<*, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        return true
    }

    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "($first, $second)"
}
