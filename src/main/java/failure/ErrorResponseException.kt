package failure

/**
 * The server refused a playlist request (HTTP 403) without the "manifest_restricted" marker. The
 * message is the response body, empty when there was none.
 */
class ErrorResponseException(message: String) : Exception(message)
