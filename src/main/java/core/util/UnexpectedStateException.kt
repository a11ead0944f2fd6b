/*
 * Runtime exception that takes no message or cause.
 */
package core.util

class UnexpectedStateException : RuntimeException()
