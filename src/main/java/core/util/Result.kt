/*
 * Serializable result holder whose whole state is the value field: a Failure wrapper marks an
 * error, and anything else is treated as success.
 */
package core.util

import java.io.Serializable

class Result<T> : Serializable {

    private var value: Any? = null

    companion object {
        /**
         * Accepts any object and returns the wrapped exception for a Failure, or null for
         * everything else, including a Result itself.
         */
        @JvmStatic
        fun exceptionOrNull(result: Any?) = (result as? Failure)?.exception
    }

    override fun equals(other: Any?) = other is Result<*> && value == other.value

    override fun hashCode() = value?.hashCode() ?: 0

    /**
     * A Failure prints as "Failure(e)", while any other value, null included, prints as
     * "Success(value)".
     */
    override fun toString() = when (value) {
        is Failure -> value.toString() // "Failure($exception)"
        else -> "Success($value)"
    }

    class Failure(val exception: Throwable) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString(): String = "Failure($exception)"
    }
}
