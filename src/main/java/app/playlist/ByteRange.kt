/*
 * Pairs a length with an offset; EMPTY has both set to zero.
 */
package app.playlist

data class ByteRange(val length: Int, val offset: Int) {
    companion object {
        val EMPTY = ByteRange(length = 0, offset = 0)
    }
}
