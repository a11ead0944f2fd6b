/*
 * Regex replacement callback that returns the matched text followed by a colon.
 */
package app.download.ui

object ColonSuffixFunction : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        return "${match.value}:"
    }
}
