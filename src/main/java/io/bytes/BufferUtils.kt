package io.bytes

import app.io.Buffer2
import app.io.Options
import app.io.Segment
import java.io.EOFException

/** ASCII bytes of the lowercase hexadecimal digits. */
val HEX_DIGITS =
    ("0123456789abcdef").toByteArray()

/**
 * newline is the index of a '\n'. For "ab\r\n" it is 3, so 2 bytes are read and 2 skipped.
 */
@Throws(EOFException::class)
fun Buffer2.readUtf8Line(newline: Long): String {
    return if (newline > 0 && this.getByte(newline - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = this.readUtf8(newline - 1)
        this.skip(2)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = this.readUtf8(newline)
        this.skip(1)
        result
    }
}



/**
 * Walks `options` against the start of this buffer without consuming any bytes and returns
 * the index of the matching option, or -1 if none matches.
 *
 * If [selectTruncated] is true and the buffer ends before the search is decided, -2 is returned.
 */
fun Buffer2.selectPrefix(options: Options, selectTruncated: Boolean): Int {
    // An empty buffer cannot decide any option.
    val head = head ?: return if (selectTruncated) -2 else -1

    var s: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var trieIndex = 0

    var prefixIndex = -1

    navigateTrie@ while (true) {
        // Each node starts with a count: negative means scan that many bytes, otherwise select
        // among that many choices. Next comes the option completed at this node, or -1.
        var scanOrSelect = trie[trieIndex++]

        val possiblePrefixIndex = trie[trieIndex++]
        if (possiblePrefixIndex != -1) {
            // Remembers the last option matched so far, returned when a longer match fails.
            prefixIndex = possiblePrefixIndex
        }

        // Out of bytes after taking this node's prefix index.
        if (s == null) break@navigateTrie

        if (scanOrSelect < 0) {
            // Scan: take multiple bytes from s and walk the trie.
            val scanByteCount = -1 * scanOrSelect
            var trieCursor = trieIndex
            val trieLimit = trieIndex + scanByteCount
            while (true) {
                // Masked to 0..255 to match the unsigned trie values.
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[trieCursor++]) return prefixIndex
                // Computed before advancing segments so a scan ending exactly at the buffer's end
                // still counts.
                val scanComplete = trieCursor == trieLimit // Trie cursor completed without mismatch.
                if (pos == limit) { // Advance to the next segment.
                    val s1 = s!!.next!!
                    s = s1
                    pos = s1.pos
                    limit = s.limit
                    data = s.data
                    // Segments form a ring, so returning to head means the buffer is exhausted.
                    if (s === head) {
                        // Buffer exhausted: stop unless the scan just completed.
                        if (!scanComplete) break@navigateTrie
                        s = null
                    }
                }
                if (scanComplete) {
                    scanOrSelect = trie[trieCursor]
                    break
                }
            }
        } else {
            // Select: take one byte from s and walk the trie.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            val selectLimit = trieIndex + selectChoiceCount
            findByte@ do {
                if (trieIndex == selectLimit) return prefixIndex
                if (byte == trie[trieIndex]) {
                    scanOrSelect = trie[trieIndex + selectChoiceCount]
                    if (pos == limit) { // Advance to the next segment.
                        val s1 = s!!.next!!
                        s = s1
                        pos = s1.pos
                        limit = s.limit
                        data = s.data
                        if (s === head) s = null
                    }
                    break@findByte
                }
                trieIndex++
            } while (true)
        }

        // A non-negative entry is an option index; a negative one is minus the next node's index.
        if (scanOrSelect >= 0) return scanOrSelect // Fully-qualified match.
        trieIndex = -scanOrSelect // Jump to the next node.
    } // end navigateTrie

    return if (selectTruncated) -2 else prefixIndex
}
