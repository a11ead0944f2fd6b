package exceptions

/**
 * The page was read but no media was found in it. UseCase turns it into "Data object not found".
 */
class MediaFileNotFoundException(message: String?, cause: Throwable?) : RuntimeException(message, cause) {
    constructor(message: String?) : this(message, null)
}
