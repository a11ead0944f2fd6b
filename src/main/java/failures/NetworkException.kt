package failures

/**
 * Media could not be loaded because the network is off or a request failed. UseCase shows its
 * message, or a fixed "Connection error" text when it has none.
 */
class NetworkException(message: String?) : RuntimeException(message)
