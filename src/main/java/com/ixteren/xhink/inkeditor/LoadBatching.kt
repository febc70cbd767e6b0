package com.ixteren.xhink.inkeditor

import kotlin.sequences.Sequence
import kotlin.sequences.sequence

/**
 * Pure load batching: the first batch holds up to [firstBatchSize] items, every later batch up to
 * [batchSize]; a trailing partial batch is emitted too.
 */
object LoadBatching {

    fun <T> batches(
        items: Sequence<T>,
        firstBatchSize: Int,
        batchSize: Int,
    ): Sequence<List<T>> {
        // These checks run when batches() is called, not when the sequence is first iterated,
        // because they sit outside the sequence builder.
        require(firstBatchSize > 0) { "firstBatchSize must be positive, was $firstBatchSize" }
        require(batchSize > 0) { "batchSize must be positive, was $batchSize" }
        return sequence {
            // Only the first buffer is sized for firstBatchSize. Every later buffer uses
            // batchSize.
            var buf = ArrayList<T>(firstBatchSize)
            var batchIndex = 0
            for (item in items) {
                buf.add(item)
                val target = if (batchIndex == 0) firstBatchSize else batchSize
                // Example with 5 items, firstBatchSize 2 and batchSize 2: the batches are [a,b],
                // [c,d], then the trailing [e].
                if (buf.size >= target) {
                    yield(buf)
                    // A yielded list is handed to the consumer, so a fresh buffer is allocated
                    // instead of clearing the old one.
                    buf = ArrayList(batchSize)
                    batchIndex++
                }
            }
            // An empty input yields no batches at all, not one empty batch.
            if (buf.isNotEmpty()) yield(buf)
        }
    }
}
