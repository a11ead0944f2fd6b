/*
 * Single-argument function type; as a fun interface, lambdas convert to it.
 */
package app.function

fun interface Function1<in P1, out R> : Function<R> {
    operator fun invoke(p1: P1): R
}
