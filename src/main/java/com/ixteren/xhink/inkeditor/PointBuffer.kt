package com.ixteren.xhink.inkeditor

import kotlin.math.sqrt

/** A growable flat buffer of ink points, stored interleaved as x, y pairs. */
class PointBuffer(initialCapacity: Int = 128) {
    private var coords = FloatArray(initialCapacity * 2)
    var size = 0
        private set

    /**
     * Only the array bounds are checked here, not size. Reads past size return stale or zero
     * values.
     */
    fun x(index: Int): Float = coords[index * 2]
    fun y(index: Int): Float = coords[index * 2 + 1]

    fun isEmpty(): Boolean = size == 0

    fun add(x: Float, y: Float) {
        // Capacity doubles, so appends take amortised constant time.
        if ((size + 1) * 2 > coords.size) coords = coords.copyOf(coords.size * 2)
        coords[size * 2] = x
        coords[size * 2 + 1] = y
        size++
    }

    /**
     * The storage is kept and only the count is reset.
     */
    fun clear() {
        size = 0
    }

    /** Distance from the last point to (x,y); MAX when empty. */
    fun distanceFromLast(x: Float, y: Float): Float {
        // MAX_VALUE exceeds any minimum-distance threshold, so the first point always counts as
        // far.
        if (size == 0) return Float.MAX_VALUE
        val dx = x - x(size - 1)
        val dy = y - y(size - 1)
        return sqrt(dx * dx + dy * dy)
    }

    /** First + last point only — a straight (start→end) ink path. A lone
     * first point when there is only one point. */
    fun endpointsOnly(): PointBuffer {
        // A capacity of 2 holds both endpoints without growing.
        val out = PointBuffer(2)
        if (size == 0) return out
        out.add(x(0), y(0))
        if (size > 1) out.add(x(size - 1), y(size - 1))
        return out
    }
}
