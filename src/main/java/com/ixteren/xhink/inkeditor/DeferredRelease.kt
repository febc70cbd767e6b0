package com.ixteren.xhink.inkeditor

/**
 * Releases items through [release], either immediately or, while any caller is inside [withUser],
 * once the last of those callers has left.
 */
internal class DeferredRelease<T>(
    private val release: (T) -> Unit
) {

    private val lock = Any()
    private val deferred = mutableListOf<T>()
    private var users = 0

    /**
     * Runs [block] while release requests are deferred.
     *
     * The block may trigger code that releases items. Those releases will be deferred and flushed
     * after the last active block has exited, whether it returned or threw.
     */
    fun <R> withUser(block: () -> R): R {
        // A counter rather than a flag lets blocks nest or overlap across threads. Items flush
        // only when it returns to 0.
        synchronized(lock) { users += 1 }
        return try {
            block()
        } finally {
            val itemsToRelease =
                synchronized(lock) {
                    users -= 1
                    // Copy and clear under the lock so that no later exit can release the same
                    // items twice.
                    if (users == 0 && deferred.isNotEmpty()) deferred.toList().also { deferred.clear() } else emptyList()
                }
            // Release runs outside the lock, so slow release callbacks never hold it.
            itemsToRelease.forEach(release)
        }
    }

    /**
     * Releases [items] immediately when no [withUser] block is active, or stores them until the
     * last active [withUser] block exits. Returns whether the items were deferred.
     */
    fun releaseOrDefer(items: Collection<T>): Boolean {
        if (items.isEmpty()) return false
        val wasDeferred =
            synchronized(lock) {
                if (users > 0) {
                    deferred += items
                    true
                } else {
                    false
                }
            }
        // As in withUser, the decision is made under the lock and the release happens outside it.
        if (wasDeferred) return true
        items.forEach(release)
        return false
    }

    /**
     * Number of items currently waiting for the active [withUser] blocks to finish.
     */
    internal fun deferredCount(): Int = synchronized(lock) { deferred.size }

    /**
     * Number of active [withUser] blocks using this tracker.
     */
    internal fun userCount(): Int = synchronized(lock) { users }
}
