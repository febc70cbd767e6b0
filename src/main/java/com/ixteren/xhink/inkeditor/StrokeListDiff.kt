package com.ixteren.xhink.inkeditor

/**
 * Diffing helpers for ordered stroke lists, deriving per-stroke deltas from
 * successive full snapshots.
 */
internal object StrokeListDiff {

    /**
     * If [incoming] is [held] plus a brand-new ordered tail (additions only, no
     * removal/re-order), returns exactly that tail; returns null otherwise.
     *
     * When [incoming] equals [held] (same size, no additions), the result is an
     * empty list.
     */
    fun <T> appendedTail(held: List<T>, incoming: Collection<T>): List<T>? {
        // A shorter incoming list cannot be held plus a tail.
        if (incoming.size < held.size) return null
        var i = 0
        for (stroke in incoming) {
            if (i == held.size) break
            // Compared by equality, not identity; any mismatch in the shared prefix means removal
            // or re-order.
            if (stroke != held[i]) return null
            i++
        }
        // incoming.size == held.size && i == held.size → identical list, no additions.
        return if (incoming.size == held.size) emptyList() else incoming.drop(held.size)
    }

    /**
     * If [incoming] is a subset of [held] that preserves [held]'s relative order
     * (removals only, no additions or re-order), returns the [held] entries that
     * are missing from [incoming], in [held] order; returns null otherwise.
     */
    fun <T> removedOnly(held: List<T>, incoming: Collection<T>): List<T>? {
        // More incoming than held means something was added.
        if (incoming.size > held.size) return null
        val incomingSet = HashSet(incoming)
        if (incomingSet.size != incoming.size) return null // duplicates defeat the subset proof
        // One pass per list: partition `held` into strokes incoming keeps (in held
        // order, which mirrors incoming order when only removals happened) and the
        // strokes that were erased.
        val removed = ArrayList<T>(held.size - incoming.size)
        val kept = ArrayList<T>(incoming.size)
        for (stroke in held) {
            if (incomingSet.contains(stroke)) kept.add(stroke) else removed.add(stroke)
        }
        // The kept entries must equal incoming exactly; any additions, re-order,
        // or value-mismatch returns null.
        if (kept.size != incoming.size) return null
        var i = 0
        for (stroke in incoming) {
            // Same membership but a different order, such as held [a, b] and incoming [b, a],
            // fails here.
            if (kept[i] != stroke) return null
            i++
        }
        return removed
    }
}
