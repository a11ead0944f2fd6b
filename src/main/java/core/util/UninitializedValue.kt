package core.util

/**
 * Marks a SynchronizedLazy whose initializer has not run yet (compared by identity).
 */
internal object UNINITIALIZED_VALUE
