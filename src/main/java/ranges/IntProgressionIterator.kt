/*
 * Steps through an arithmetic sequence from first to end by step, in either direction. Emptiness
 * is decided once up front. The iterator then stops when the emitted value equals end, so it
 * relies on end being reachable from first in whole steps.
 */
package ranges

class IntProgressionIterator(first: Int, val end: Int, val step: Int) : IntIterator() {
    var hasNextValue: Boolean = if (step > 0) first <= end else first >= end
    /**
     * For an empty progression, next is set to end. The first nextInt then sees value equal to end
     * with no remaining value and throws.
     */
    var next: Int = if (hasNextValue) first else end

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        // For example, with first 1, end 5 and step 2, the calls return 1, 3 and 5. Returning 5
        // clears hasNextValue, and a further call throws NoSuchElementException.
        if (value == end) {
            if (hasNextValue) {
                hasNextValue = false
            } else {
                throw NoSuchElementException()
            }
        } else {
            next += step
        }
        return value
    }
}
