/*
 * Nine-parameter function type whose invoke takes fixed nullable numeric arguments and returns
 * Unit.
 */
package app.function

interface Function9<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, out R> : Function<R> {
    operator fun invoke(p1: Int?, p2: Float?, p3: Long?, p4: Long?, p5: Long?, p6: Long?, p7: Int?, p8: Int?, p9: Long?)
}
