/*
 * Wraps a Callable so its result can be fetched through call().
 */
package androidx.room

import java.util.concurrent.Callable

internal class CallableExecutor(private val callable: Callable<Any?>) {
    fun call(): Any? = callable.call()
}
