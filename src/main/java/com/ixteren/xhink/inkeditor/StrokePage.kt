package com.ixteren.xhink.inkeditor

/** Smallest backing capacity allocated when the backing array grows. */
private const val MIN_CAPACITY = 16

/**
 * An immutable, array-backed collection of strokes for a single page.
 *
 * [append] grows the backing array geometrically and, when the slots past this
 * page's end are still free, reuses that array, writing only the new slots.
 */
class StrokePage<T> private constructor(
    private val backing: Array<Any?>,
    override val size: Int,
) : Collection<T> {

    override fun isEmpty(): Boolean = size == 0

    @Suppress("UNCHECKED_CAST")
    operator fun get(index: Int): T {
        if (index !in 0 until size) {
            throw IndexOutOfBoundsException("index=$index, size=$size")
        }
        return backing[index] as T
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {

        private var cursor = 0

        override fun hasNext(): Boolean = cursor < size

        override fun next(): T {
            if (cursor >= size) {
                throw NoSuchElementException()
            }
            return this@StrokePage[cursor++]
        }
    }

    override fun contains(element: T): Boolean {
        for (i in 0 until size) {
            // Scans only up to size, ignoring slots that a sibling page sharing this array may
            // have written.
            if (backing[i] == element) {
                return true
            }
        }
        return false
    }

    override fun containsAll(elements: Collection<T>): Boolean = elements.all { contains(it) }

    /**
     * Returns a page containing this page's elements followed by [items].
     *
     * Reuses this page's backing array (writing only the new slots) when it is
     * large enough and the slots past this page's end are free; otherwise
     * allocates a geometrically larger array, so appending is amortized O(1)
     * per element.
     */
    fun append(items: Collection<T>): StrokePage<T> {
        if (items.isEmpty()) {
            return this
        }
        val required = size + items.size
        // Reuse only when the slots past size are still null. If another page already appended
        // into this shared array, those slots are filled, so the data is copied rather than
        // overwriting that page's elements.
        val target = if (required <= backing.size && isTailFree(required)) {
            backing
        } else {
            // Growth example: with backing 16 and required 17, the new size is max(17, 32) = 32.
            // With the empty backing and required 3, it is max(3, 16) = 16.
            backing.copyOf(maxOf(required, maxOf(backing.size * 2, MIN_CAPACITY)))
        }
        var cursor = size
        for (item in items) {
            target[cursor++] = item
        }
        return StrokePage(target, cursor)
    }

    private fun isTailFree(until: Int): Boolean {
        for (i in size until until) {
            if (backing[i] != null) {
                return false
            }
        }
        return true
    }

    /**
     * Returns a page with [removed] elements dropped (matched by equality),
     * preserving the order of the survivors. Returns `this` when nothing matched.
     */
    fun remove(removed: Set<T>): StrokePage<T> {
        if (removed.isEmpty() || isEmpty()) {
            return this
        }
        // Sized to the old size; slots past count stay null, so a later append can reuse this
        // array.
        val target = arrayOfNulls<Any>(size)
        var count = 0
        for (i in 0 until size) {
            val item = this[i]
            if (item !in removed) {
                target[count++] = item
            }
        }
        // Nothing matched, so the fresh array is discarded and this page is returned.
        if (count == size) {
            return this
        }
        return StrokePage(target as Array<Any?>, count)
    }

    /** Returns a page without [removed] and with [added] appended (erase-then-commit). */
    fun replace(removed: Set<T>, added: Collection<T>): StrokePage<T> = remove(removed).append(added)

    override fun toString(): String = "StrokePage(size=$size)"

    internal fun backingCapacity(): Int = backing.size

    companion object {

        /**
         * One zero-length array is shared by every empty page; the first non-empty append always
         * copies.
         */
        private val EMPTY_BACKING = arrayOfNulls<Any>(0)

        fun <T> empty(): StrokePage<T> = StrokePage(EMPTY_BACKING, 0)

        /** Builds a page exactly sized from [items], with no spare capacity. */
        fun <T> of(items: Collection<T>): StrokePage<T> {
            if (items.isEmpty()) {
                return empty()
            }
            val target = arrayOfNulls<Any>(items.size)
            var cursor = 0
            for (item in items) {
                target[cursor++] = item
            }
            return StrokePage(target as Array<Any?>, cursor)
        }
    }
}
