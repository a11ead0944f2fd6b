package exceptions

/**
 * The scrape script reported "social_content_type_not_downloadable" for the page; the message is
 * the URL it was reading.
 */
class NotDownloadableException(message: String?) : RuntimeException(message)
