package com.ixteren.xhink.inkeditor

import androidx.ink.brush.Brush
import androidx.ink.strokes.Stroke

/**
 * Builds the Ink strokes that draw a path with a [PenStyle] (straight and/or dashed).
 *
 * Ink strokes have no dash geometry of their own, so a dashed path is drawn as one
 * stroke per dash. While the brush and style stay the same and the path only grows,
 * strokes already built for earlier dashes are kept and only the newer dashes are rebuilt.
 */
class StyledStrokeSession {

    private var cachedBrush: Brush? = null
    private var cachedStyle: PenStyle? = null
    private var cachedPathSize = 0
    private var cachedLastX = 0f
    private var cachedLastY = 0f
    private var cacheComplete = false
    private var cachedDot = false
    private val cache = ArrayList<Stroke>()

    /**
     * Returns the strokes for [path] drawn with [brush] in [style].
     *
     * @param brush The brush the strokes are drawn with.
     * @param style The pen style deciding straight and dashed drawing.
     * @param path The points of the path so far.
     * @return The cached list holding the current strokes.
     * @see StyledStrokeBuilder
     */
    fun update(brush: Brush, style: PenStyle, path: PointBuffer): List<Stroke> {
        // The returned list is this session's own cache and is changed by later calls.
        if (path.isEmpty()) {
            reset()
            return cache
        }

        val brushChanged = brush != cachedBrush
        // Style is compared by identity, so an equal but distinct PenStyle instance still clears
        // the cache.
        val styleChanged = style !== cachedStyle
        val last = path.size - 1
        // True only when the last complete build used the same brush, style instance, size and
        // last point; inner points are not compared.
        val pathChanged = !brushChanged && !styleChanged && cacheComplete
            && path.size == cachedPathSize
            && path.x(last) == cachedLastX
            && path.y(last) == cachedLastY
        if (pathChanged) return cache

        // A path that grows keeps its earlier strokes, while a shorter path starts over.
        if (brushChanged || styleChanged || path.size < cachedPathSize) {
            cache.clear()
        }
        cachedBrush = brush
        cachedStyle = style
        cachedPathSize = path.size
        cachedLastX = path.x(last)
        cachedLastY = path.y(last)
        cacheComplete = true

        val surface = if (style.isStraight) path.endpointsOnly() else path

        if (!style.isDashed) {
            cache.clear()
            StyledStrokeBuilder.strokeAlong(brush, surface)?.let { cache.add(it) }
            return cache
        }

        val dash = PenStyle.dashPattern(brush.size)
        val segments = StyledStrokeGeometry.dashPaths(surface, dash[0], dash[1])
        // When no dash reaches the minimum length, a single dot at the first point is drawn
        // instead.
        if (segments.isEmpty()) {
            cache.clear()
            StyledStrokeBuilder.dotAt(brush, surface.x(0), surface.y(0))?.let { cache.add(it) }
            cachedDot = true
            return cache
        }

        // Moving the end point shifts every dash of a straight line, so all dashes are rebuilt.
        if (style.isStraight) {
            cache.clear()
            for (segment in segments) {
                StyledStrokeBuilder.strokeAlong(brush, segment)?.let { cache.add(it) }
            }
            return cache
        }

        // A cached dot is not a dash, so it is dropped before the dashes are built.
        if (cachedDot) {
            cache.clear()
            cachedDot = false
        }
        // The last dash may still be growing, so it is always rebuilt.
        while (cache.size > segments.size - 1) {
            cache.removeAt(cache.size - 1)
        }
        for (index in cache.size until segments.size) {
            val stroke = StyledStrokeBuilder.strokeAlong(brush, segments[index])
            if (stroke == null) {
                // This marks the build incomplete so the next call with the same path retries
                // instead of returning the partial cache.
                cacheComplete = false
                break
            }
            cache.add(stroke)
        }
        return cache
    }

    /**
     * Clears the cached strokes and the state they were built from.
     */
    fun reset() {
        cache.clear()
        cachedBrush = null
        cachedStyle = null
        cachedPathSize = 0
        cachedLastX = 0f
        cachedLastY = 0f
        cacheComplete = false
    }
}
