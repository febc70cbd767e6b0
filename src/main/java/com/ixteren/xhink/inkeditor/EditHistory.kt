package com.ixteren.xhink.inkeditor

/**
 * Bounded undo/redo navigation over whole-canvas snapshots. Callers pass the
 * current snapshot at undo/redo time, so the stacks only record past-facing
 * states.
 *
 * A gesture group is opened with [beginGesture] and closed with
 * [commitGesture], which records the snapshot captured when the group opened,
 * or with [endGesture], which drops it; one undo walks back one group.
 *
 * Thread-safe: every operation runs under one lock.
 */
internal class EditHistory<T : Any>(
    private val limit: Int,
) {
    init {
        require(limit > 0) { "limit must be positive, was $limit" }
    }

    private val undoStack = ArrayDeque<T>()
    private val redoStack = ArrayDeque<T>()
    private val lock = Any()

    // Snapshot captured when a gesture group opened, recorded only if
    // [commitGesture] is called.
    private var pendingGesture: T? = null

    val canUndo: Boolean get() = synchronized(lock) { undoStack.isNotEmpty() }
    val canRedo: Boolean get() = synchronized(lock) { redoStack.isNotEmpty() }

    fun record(snapshot: T) = synchronized(lock) { recordLocked(snapshot) }

    /**
     * A second begin without commit or end replaces the earlier pending snapshot.
     */
    fun beginGesture(snapshot: T) = synchronized(lock) { pendingGesture = snapshot }

    fun commitGesture() {
        synchronized(lock) {
            // A commit without an open group, or a repeated commit, records nothing.
            pendingGesture?.let {
                pendingGesture = null
                recordLocked(it)
            }
        }
    }

    fun endGesture() = synchronized(lock) { pendingGesture = null }

    /**
     * Dropping the pending snapshot too means a commit after clear records nothing.
     */
    fun clear() = synchronized(lock) {
        undoStack.clear()
        redoStack.clear()
        pendingGesture = null
    }

    /**
     * Steps back: [current] (what is on screen right now) moves onto the redo
     * stack and the most recent [undoStack] snapshot is returned, or null
     * when there is nothing to undo. The redo stack is bounded like the undo
     * stack.
     */
    fun undo(current: T): T? = synchronized(lock) {
        // When there is nothing to undo, current is discarded and the redo stack is left
        // unchanged.
        val snapshot = undoStack.removeLastOrNull() ?: return null
        redoStack.addLast(current)
        // The oldest entry is dropped. With limit 3, a fourth undo evicts the first-pushed redo
        // state.
        if (redoStack.size > limit) redoStack.removeFirst()
        snapshot
    }

    fun redo(current: T): T? = synchronized(lock) {
        val snapshot = redoStack.removeLastOrNull() ?: return null
        undoStack.addLast(current)
        if (undoStack.size > limit) undoStack.removeFirst()
        snapshot
    }

    private fun recordLocked(snapshot: T) {
        undoStack.addLast(snapshot)
        if (undoStack.size > limit) undoStack.removeFirst()
        // Any new edit discards the redo branch, so redo is only possible right after undo.
        redoStack.clear()
    }
}
