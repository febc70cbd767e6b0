package com.ixteren.xhink.inkeditor

/**
 * Pure victim selection for a byte budget: evict in the caller's order while
 * over budget, skipping protected keys and the newest [minResident] entries.
 */
object RetentionBudget {
    fun <K> victims(
        ordered: List<K>,
        bytesOf: (K) -> Long,
        `protected`: Set<K>,
        budgetBytes: Long,
        minResident: Int,
    ): List<K> {
        // Protected and recent entries count toward the total but are never evicted, so the result
        // may still leave the total over budget.
        var total = ordered.sumOf { bytesOf(it) }
        if (total <= budgetBytes) return emptyList()
        // The last entries of ordered count as newest, and a negative minResident acts as 0.
        val recent = ordered
            .takeLast(minResident.coerceAtLeast(0))
            .toSet()
        val victims = mutableListOf<K>()
        for (key in ordered) {
            if (total <= budgetBytes) break
            if (key in `protected` || key in recent) continue
            victims.add(key)
            // Only evicted entries reduce the total.
            total -= bytesOf(key)
        }
        return victims
    }
}
