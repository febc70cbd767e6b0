package com.ixteren.xhink.inkeditor

import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInput

/**
 * Geometry helpers for the lasso copy tool, in **page (world) units** — the same space as
 * [Stroke] shapes.
 */
object LassoGeometry {

    /** A drawn selection rectangle below this floor (world units) counts as "too small". */
    const val MIN_RECT_SIDE = 8f

    /**
     * True when EVERY input point of [stroke] lies inside the rectangle [left, right]x[top,
     * bottom] (boundary inclusive). A rectangle only partially covering a stroke does NOT
     * select it. An input-less stroke is never selected.
     */
    fun isStrokeInside(
        stroke: Stroke,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        scratch: StrokeInput = StrokeInput(),
    ): Boolean {
        val inputs = stroke.inputs
        // An input-less stroke is never selected, even though an empty loop would otherwise accept
        // it.
        if (inputs.size == 0) return false
        for (i in 0 until inputs.size) {
            // One StrokeInput is overwritten for every point to avoid per-point allocation.
            inputs.populate(i, scratch)
            // Only input positions are tested, so brush width is not considered. Any single
            // outside point rejects the stroke.
            if (!containsPoint(left, top, right, bottom, scratch.x, scratch.y)) return false
        }
        return true
    }

    /** The subset of [strokes] fully inside the rectangle; empty for a degenerate rectangle. */
    fun strokesInside(
        strokes: Collection<Stroke>,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ): Set<Stroke> {
        // Example: a side of exactly 8 qualifies and 7.9 does not. An inverted rectangle has a
        // negative side and is rejected.
        if (!isUsableRect(left, top, right, bottom)) return emptySet()
        val scratch = StrokeInput()
        // LinkedHashSet keeps the candidates' iteration order and drops duplicates.
        val result = LinkedHashSet<Stroke>()
        for (stroke in strokes) {
            if (isStrokeInside(stroke, left, top, right, bottom, scratch)) result.add(stroke)
        }
        return result
    }

    /** True when (x, y) lies inside the rectangle (boundary inclusive). */
    fun containsPoint(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        x: Float,
        y: Float,
    ): Boolean = x >= left && x <= right && y >= top && y <= bottom

    /** False when the rectangle is too small to be a deliberate selection. */
    fun isUsableRect(left: Float, top: Float, right: Float, bottom: Float): Boolean =
        (right - left) >= MIN_RECT_SIDE && (bottom - top) >= MIN_RECT_SIDE

}
