package restrictions

/**
 * The site answered, but the media is restricted (private, age or region limited); the message is
 * the site's answer. The download form then keeps no auth cookie for it.
 */
class RestrictedMediaException(message: String?) : RuntimeException(message)
