/*
 * Thread-safe lazy value that uses double-checked locking on a volatile field, with the instance
 * itself as the lock.
 */
package core.util

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    /**
     * While this still holds UNINITIALIZED_VALUE by identity, the initializer has not run.
     */
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    private val lock = this

    /**
     * On serialization this object is replaced by a ValueHolder of the value, so reading value
     * here forces initialization first.
     */
    private fun writeReplace(): Any = ValueHolder(value)

    override val value: T
        get() {
            // Unlocked first read: once initialized, the volatile field returns the value without
            // entering the monitor.
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Rechecked under the lock because another thread may have finished initializing
                // in between; only one thread runs the initializer at a time, and after a success
                // the initializer is dropped and never runs again.
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
