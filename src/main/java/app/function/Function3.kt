/*
 * Three-parameter function type whose invoke takes an Any and two Serializable values.
 */
package app.function

import java.io.Serializable

interface Function3<in P1, in P2, in P3, out R> : Function<R> {
    operator fun invoke(p1: Any, p2: Serializable, p3: Serializable)
}
