/*
 * An exception that carries only a message and never a cause.
 */
package app.error

class ClientException(message: String): Exception(message, null)
