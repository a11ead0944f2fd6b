package app.ui

/**
 * Shows a list's messages: setMessage keeps the text, showSnackbar(true) shows it.
 */
interface SnackbarController {
    fun setMessage(msg: String)
    fun showSnackbar(z: Boolean)
}
