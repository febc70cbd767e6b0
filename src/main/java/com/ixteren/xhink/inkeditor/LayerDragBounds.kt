/*
 * Clamps a one-axis drag offset so a span stays inside the bounds, or keeps covering them when
 * larger.
 */
package com.ixteren.xhink.inkeditor

import kotlin.math.max
import kotlin.math.min

internal object LayerDragBounds {
    fun clamp(
        offset: Float,
        baseMin: Float,
        baseMax: Float,
        boundsMin: Float,
        boundsMax: Float,
    ): Float {
        val minDelta = min(boundsMin - baseMin, boundsMax - baseMax)
        val maxDelta = max(boundsMin - baseMin, boundsMax - baseMax)
        // Including 0 keeps an already-out-of-range span movable. For example, base 0..10 in
        // bounds 0..100 allows 0..90.
        return offset.coerceIn(min(minDelta, 0f), max(maxDelta, 0f))
    }
}
