package com.ixteren.xhink.inkeditor.storage

import java.util.IdentityHashMap

/**
 * Caches serialized values keyed by item identity so unchanged items are not serialized again.
 */
class StrokeSerializationCache<T : Any, V : Any>(private val serialize: (T) -> V) {

    /**
     * Items are keyed by reference, not equals, so a value is reused only for the same instance.
     */
    private val cache = IdentityHashMap<T, V>()

    /** Serializes all [items], reusing cached values; afterwards the cache holds only these items. */
    fun serializeAll(items: Collection<T>): List<V> {
        // Building a fresh map drops entries for items that are no longer present.
        val newCache = IdentityHashMap<T, V>(items.size)
        val result = ArrayList<V>(items.size)
        for (item in items) {
            val value = cache[item] ?: serialize(item)
            newCache[item] = value
            result.add(value)
        }
        
        cache.clear()
        cache.putAll(newCache)
        return result
    }

    internal fun cachedEntryCount(): Int = cache.size
}
