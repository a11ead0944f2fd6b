/*
 * Receives each outcome as a result or an error, with the other left null.
 */
package app.usecase

interface ResultCallback<T> {
    fun onResult(result: T?, error: Throwable?)
}
