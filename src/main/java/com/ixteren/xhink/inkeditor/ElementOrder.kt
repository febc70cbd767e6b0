package com.ixteren.xhink.inkeditor

/**
 * Pure z-order rules for the lower-layer segment of a page's element list:
 * lower-layer elements come before the rest, and each layer keeps its
 * relative order.
 */
internal object ElementOrder {
    /**
     * [items] with [item] inserted immediately after the last element that
     * [isLower] accepts (first position when there is none).
     */
    fun <T> insertIntoLowerLayer(
        items: List<T>,
        item: T,
        isLower: (T) -> Boolean,
    ): List<T> {
        // indexOfLast gives -1 when nothing matches, so insertAt becomes 0. For [L, U, L, U] the
        // item goes at index 3.
        val insertAt = items.indexOfLast(isLower) + 1
        return items.toMutableList().also { it.add(insertAt, item) }
    }

    /**
     * [items] with the whole lower-layer segment moved to the front, in its
     * current relative order. Returns [items] unchanged (same instance) when
     * the segment is absent or already leads.
     */
    fun <T> withLowerLayerFirst(
        items: List<T>,
        isLower: (T) -> Boolean,
    ): List<T> {
        val segmentEnd = items.indexOfLast(isLower) + 1
        // The segment already leads when everything up to the last lower element is lower. [L, L,
        // U] is returned as is, while [U, L] becomes [L, U].
        if (segmentEnd <= 0 || items.take(segmentEnd).all(isLower)) {
            return items
        }
        // partition keeps the relative order within each half.
        val (lower, upper) = items.partition(isLower)
        return lower + upper
    }
}
