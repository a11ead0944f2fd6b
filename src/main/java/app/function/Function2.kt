/*
 * Two-argument function type whose invoke maps P1 and P2 to R.
 */
package app.function

interface Function2<in P1, in P2, out R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
