/*
 * Represents a byte string stored as slices of several byte arrays instead of one contiguous
 * array. Positional methods map a logical index to a segment using the directory and the segment
 * index from ClassTypes.segment, then walk forward one segment at a time. digest, rangeEquals,
 * write and hashCode read the slices in place. utf8, toString, toAsciiLowercase and serialization
 * first flatten the bytes with toByteArrayInternal into a plain ByteString.
 */
package app.io

import androidx.room.o_2
import com.code.data.datastore.ClassTypes
import java.security.MessageDigest

/**
 * directory holds two halves of segments.size entries each: first the running end offset of each
 * segment in logical order, then each segment's start index inside its array. For slices of
 * lengths 3 and 5 starting at 2 and 0, directory is [3, 8, 2, 0] and size() is 8.
 */
class SegmentedByteString(
    @JvmField @field:Transient val segments: Array<ByteArray>,
    @JvmField @field:Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    /**
     * Java serialization writes a flattened ByteString in place of this object, since segments and
     * directory are transient.
     */
    private fun writeReplace(): Any {
        return ByteString(toByteArrayInternal())
    }

    override fun base64(): String {
        throw NullPointerException()
    }

    override fun digest(algorithm: String): ByteString {
        val digest = MessageDigest.getInstance(algorithm)
        for (i in segments.indices) {
            digest.update(segments[i], directory[segments.size + i], directory[i] - (if (i == 0) 0 else directory[i - 1]))
        }
        return ByteString(digest.digest())
    }

    override fun rangeEquals(other: ByteString, byteCount: Int): Boolean {
        if (size() - byteCount < 0) return false
        var s = ClassTypes.segment(this, 0)
        var i = 0
        var j = 0
        val limit = byteCount
        while (i < limit) {
            // For each segment this finds its logical start, its length, where position i falls
            // inside its array, and how many bytes remain before either the segment or the
            // requested range ends.
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = i - segmentOffset + directory[segments.size + s]
            val count = minOf(limit - i, segmentOffset + segmentSize - i)
            // This slice is compared against other starting at j, so other is read contiguously
            // while this side moves from segment to segment.
            if (!other.rangeEquals(j, segmentPos, count, segments[s])) return false
            i += count
            j += count
            s++
        }
        return true
    }

    override fun rangeEquals(offset: Int, otherOffset: Int, byteCount: Int, other: ByteArray): Boolean {
        // Out-of-range offsets or counts return false rather than throwing.
        if (offset < 0 || offset > size() - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount) return false
        var s = ClassTypes.segment(this, offset)
        var i = offset
        var j = otherOffset
        val limit = offset + byteCount
        while (i < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = i - segmentOffset + directory[segments.size + s]
            val count = minOf(limit - i, segmentOffset + segmentSize - i)
            if (!o_2.g(segmentPos, j, count, segments[s], other)) return false
            i += count
            j += count
            s++
        }
        return true
    }

    override fun utf8(): String {
        return ByteString(toByteArrayInternal()).utf8()
    }

    override fun toByteArray(): ByteArray {
        return toByteArrayInternal()
    }

    override fun getByte(pos: Int): Byte {
        o_2.l(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segment = ClassTypes.segment(this, pos)
        // With directory [3, 8, 2, 0], pos 4 lies in segment 1, whose logical start is 3 and whose
        // array start is 0, so the byte read is segments[1][1].
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun size(): Int {
        return directory[segments.size - 1]
    }

    override fun toAsciiLowercase(): ByteString {
        return ByteString(toByteArrayInternal()).toAsciiLowercase()
    }

    override fun write(buffer: Buffer, byteCount: Int) {
        var i = 0
        var s = ClassTypes.segment(this, 0)
        val limit = byteCount
        while (i < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = i - segmentOffset + directory[segments.size + s]
            val count = minOf(limit - i, segmentOffset + segmentSize - i)
            // Each slice becomes a Segment over the existing array from segmentPos to segmentPos +
            // count. An empty buffer gets a single segment linked to itself; otherwise the segment
            // is pushed after head.prev, the last node of the circular list.
            val segment = Segment(segments[s], segmentPos, segmentPos + count, true)
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment.prev
                buffer.head = segment.next
            } else {
                buffer.head!!.prev!!.push(segment)
            }
            i += count
            s++
        }
        // The buffer size grows by byteCount once, after all slices are linked.
        buffer.size += byteCount.toLong()
    }

    /**
     * Copies each segment's slice in logical order into one new array of size() bytes.
     */
    fun toByteArrayInternal(): ByteArray {
        val result = ByteArray(size())
        var resultPos = 0
        for (s in segments.indices) {
            val pos = directory[segments.size + s]
            val limit = directory[s]
            segments[s].copyInto(result, resultPos, pos, pos + (limit - (if (s == 0) 0 else directory[s - 1])))
            resultPos += limit - (if (s == 0) 0 else directory[s - 1])
        }
        return result
    }

    override fun toString(): String {
        return ByteString(toByteArrayInternal()).toString()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // This equals any ByteString of the same size and contents, whether segmented or not.
        return if (other is ByteString && other.size() == size() && rangeEquals(other, size())) true else false
    }

    override fun hashCode(): Int {
        // A cached value of 0 means the hash has not been computed yet, so a string whose hash
        // really is 0 is recomputed on every call.
        var result = hashCode
        if (result != 0) return result
        result = 1
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val segmentLimit = directory[s]
            for (j in segmentPos until segmentLimit - (if (s == 0) 0 else directory[s - 1]) + segmentPos) {
                result = 31 * result + segments[s][j]
            }
        }
        hashCode = result
        return result
    }
}
