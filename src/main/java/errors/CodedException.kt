/*
 * Wraps a throwable as the cause and carries an integer error code.
 */
package errors

class CodedException(private val throwable: Throwable, private val errorCode: Int) :
    Exception(throwable) {

    fun getErrorCode() = errorCode
}
