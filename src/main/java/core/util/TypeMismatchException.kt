package core.util

/**
 * A [ClassCastException] carrying a descriptive message.
 * @param message The message describing the mismatch.
 */
class TypeMismatchException(message: String) : ClassCastException(message)
