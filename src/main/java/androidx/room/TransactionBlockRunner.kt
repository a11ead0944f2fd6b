package androidx.room

import kotlin.coroutines.coroutineContext

// Runs [block] inside a database transaction. The nesting depth is counted on the
// transaction element of the coroutine context; once the outermost transaction
// has ended, the element's control job is cancelled.
internal suspend fun <R> RoomDatabase.runTransactionBlock(block: suspend () -> R): R {
    // The context must already hold a TransactionElement; the !! throws before the count is
    // touched if it is missing.
    val transactionElement = coroutineContext[TransactionElement]!!
    transactionElement.referenceCount.incrementAndGet()
    try {
        beginTransaction()
        try {
            val result = block()
            setTransactionSuccessful()
            return result
        } finally {
            endTransaction()
        }
    } finally {
        // This runs even when beginTransaction or the block throws, so every increment above is
        // matched by exactly one decrement.
        val depth = transactionElement.referenceCount.decrementAndGet()
        if (depth < 0) {
            throw IllegalStateException("Transaction was never started or was already released.")
        } else if (depth == 0) {
            transactionElement.transactionThreadControlJob.cancel()
        }
    }
}
