package com.ixteren.xhink.inkeditor

import java.util.IdentityHashMap

/**
 * Maintains a running total of a per-item input count (e.g. ink inputs per
 * stroke) that can be read in O(1).
 *
 * [add] folds in a known delta. Per-item counts are memoised in an
 * identity-keyed cache, so an item is measured at most once while it stays
 * cached. A wholesale snapshot restore is handled by [reset], which rebuilds
 * the cache and recomputes the total exactly once.
 *
 * Thread-safe: every mutation and cache access takes an internal lock; the
 * total itself is volatile.
 */
internal class StrokeInputCounter<T : Any>(private val measure: (T) -> Long) {

    private val lock = Any()
    /**
     * Keyed by identity, so two equal but distinct items are cached and measured separately.
     */
    private val cache = IdentityHashMap<T, Long>()

    /** Current running total of all tracked items' counts. O(1). */
    @Volatile
    var total: Long = 0L
        private set

    /** Input count of a single [item] (cached after the first measurement). */
    fun countOf(item: T): Long = synchronized(lock) { countOfLocked(item) }

    /** Sum of input counts across [items]; each item is measured at most once. */
    fun countOf(items: Collection<T>): Long = synchronized(lock) {
        var sum = 0L
        for (item in items) sum += countOfLocked(item)
        sum
    }

    private fun countOfLocked(item: T): Long =
        cache.getOrPut(item) { measure(item) }

    /** Applies a known [delta] (positive when items were added, negative when removed). */
    fun add(delta: Long) {
        // Clamps at zero: with total 5, add(-8) leaves 0, not -3.
        synchronized(lock) { total = (total + delta).coerceAtLeast(0L) }
    }

    /** Rebuilds the cache and the total from a wholesale [items] snapshot. */
    fun reset(items: Collection<T>) {
        synchronized(lock) {
            val rebuilt = IdentityHashMap<T, Long>(items.size)
            var sum = 0L
            for (item in items) {
                // Items already cached are not measured again; cached items absent from the
                // snapshot are dropped.
                val count = cache[item] ?: measure(item)
                rebuilt[item] = count
                sum += count
            }
            // The cache is swapped only after every measure call has returned, so if measure
            // throws, the cache and total keep their old values.
            cache.clear()
            cache.putAll(rebuilt)
            total = sum
        }
    }

    internal fun cachedEntryCount(): Int = synchronized(lock) { cache.size }
}
