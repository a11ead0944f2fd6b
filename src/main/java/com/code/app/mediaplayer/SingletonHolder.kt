/*
 * Double-checked lazy singleton: the first getInstance runs the creator with its argument under a
 * lock, then drops the creator; later calls return the cached value and ignore their argument.
 */
package com.code.app.mediaplayer

open class SingletonHolder<out T : Any, in A>(
    creator: (A) -> T
) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var value: T? = null
    fun getInstance(arg: A): T {
        value?.let { return it }

        return synchronized(this) {
            value ?: creator!!(arg).also {
                value = it
                creator = null
            }
        }
    }
}
