package ranges

/**
 * A closed range with step 1. Any range whose first exceeds its last counts as empty, and all
 * empty ranges compare equal.
 */
class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    /**
     * Since 1 > 0, EMPTY is empty.
     */
    companion object { val EMPTY: IntRange = IntRange(1, 0) }

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // Empty ranges are equal regardless of their bounds, so for example 3..1 equals 9..2.
            return isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last
        }
        return false
    }


    override fun hashCode(): Int {
        // Every empty range hashes to -1 to stay consistent with equals. A non-empty range such as
        // 2..5 hashes to 31 * 2 + 5 = 67.
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"
}
