/*
 * Returns the calling thread's ThreadLocalRandom each time a Random is requested.
 */
package app.util.random

import dg.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomSource: RandomBase() {
    override fun createRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
