package com.code.data.datastore

class ErrorCodeZipper<T1, T2, R> : mf.b_2<Throwable, Number, uf.g_2<Int, Throwable>> {
    @Throws(Exception::class)
    override fun apply(error: Throwable, code: Number): uf.g_2<Int, Throwable> {

        // The code is narrowed with toInt(), so fractional or out-of-range numbers lose precision.
        return uf.g_2(code.toInt(), error)
    }

    companion object {
        @JvmField
        val INSTANCE = ErrorCodeZipper<Throwable, Int, uf.g_2<Int, Throwable>>()
    }
}
