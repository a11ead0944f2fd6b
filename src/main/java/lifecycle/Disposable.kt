package lifecycle

/**
 * Something a use case started that can be cancelled (a subscriber to its stream).
 */
interface Disposable {
    fun cancel()
}
