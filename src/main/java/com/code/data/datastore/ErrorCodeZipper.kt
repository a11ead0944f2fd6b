/*
 * Combines an error and a number into a pair of the number's Int value and the error. For example,
 * (IOException, 2) becomes (2, IOException).
 */
package com.code.data.datastore

class ErrorCodeZipper<T1, T2, R> : io.reactivex.rxjava3.functions.BiFunction<Throwable, Number, Pair<Int, Throwable>> {
    @Throws(Exception::class)
    override fun apply(error: Throwable, code: Number): Pair<Int, Throwable> {

        return Pair(code.toInt(), error)
    }

    companion object {
        @JvmField
        val INSTANCE = ErrorCodeZipper<Throwable, Int, Pair<Int, Throwable>>()
    }
}
