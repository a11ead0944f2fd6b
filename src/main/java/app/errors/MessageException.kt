/*
 * Unchecked exception whose text is the message given to RuntimeException.
 */
package app.errors

class MessageException(message: String, errorCode: Int) : RuntimeException(message)
