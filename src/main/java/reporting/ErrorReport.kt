package reporting

/**
 * Records an error that did not stop the app (the data stores report pages they could not read).
 */
interface ErrorReport {
    fun report(exception: Exception)
}
