package app.ads

/**
 * Abstract base for concrete ad providers
 */
abstract class DefaultAdProvider : AdProvider()
