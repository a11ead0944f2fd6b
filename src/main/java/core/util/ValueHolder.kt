/*
 * Lazy value that counts as initialized from construction.
 */
package core.util

import java.io.Serializable

class ValueHolder<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
