/*
 * Zero-argument function type whose invoke returns a covariant result R.
 */
package app.function

interface NoArgFunction<out R> : Function<R> {
    operator fun invoke(): R
}
