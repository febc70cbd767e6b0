package com.ixteren.xhink.inkeditor

import kotlin.math.sqrt

/**
 * Geometry helpers for styled pen strokes: splitting a polyline into dashes,
 * resampling it at even spacing and measuring its length.
 *
 * Holds no state; every function works only on the [PointBuffer] it is given.
 */
object StyledStrokeGeometry {

    /**
     * Dashes whose drawn length falls below this are dropped, both mid-path and at the end of the
     * path.
     */
    const val MIN_DASH_LENGTH_PX = 0.75f
    /**
     * resample appends the final input point only when it is farther than this from the last
     * sample, which avoids a near-duplicate end point.
     */
    const val MIN_SAMPLE_GAP_PX = 0.01f
    private const val INITIAL_DASH_CAPACITY = 16

    /**
     * Splits a polyline into dashes that alternate between [dashOn] drawn length
     * and [dashOff] gap length, measured along the path.
     *
     * Dashes shorter than [MIN_DASH_LENGTH_PX] are dropped.
     *
     * @param polyline The points to split.
     * @param dashOn Length of each drawn dash.
     * @param dashOff Length of each gap between dashes.
     * @return The dashes, or an empty list when the polyline has fewer than two points
     * or either length is not positive.
     */
    fun dashPaths(polyline: PointBuffer, dashOn: Float, dashOff: Float): List<PointBuffer> {
        if (polyline.size < 2) return emptyList()
        if (dashOn <= 0f || dashOff <= 0f) return emptyList()

        val result = mutableListOf<PointBuffer>()
        // true while inside a dash, false while inside a gap
        var segment = true
        // length still left in the current dash or gap
        var remaining = dashOn

        var current = PointBuffer(INITIAL_DASH_CAPACITY)
        // The pattern starts with a drawn dash at the first point.
        current.add(polyline.x(0), polyline.y(0))

        for (i in 0 until polyline.size - 1) {
            val x0 = polyline.x(i)
            val y0 = polyline.y(i)
            val x1 = polyline.x(i + 1)
            val y1 = polyline.y(i + 1)
            val segmentLength = distance(x0, y0, x1, y1)
            // Zero-length segments are skipped because they would divide by zero when computing t.
            if (segmentLength <= 0f) continue

            var consumed = 0f
            var left = segmentLength
            // Each pass places one dash or gap boundary inside this segment. For example, a
            // segment of length 10 with on 4 and off 2 is cut at 4, 6 and 10, leaving remaining at
            // 2.
            while (left >= remaining) {
                consumed += remaining
                val t = consumed / segmentLength
                val sx = x0 + t * (x1 - x0)
                val sy = y0 + t * (y1 - y0)
                if (segment) {
                    current.add(sx, sy)
                    if (pathLength(current) >= MIN_DASH_LENGTH_PX) {
                        result.add(current)
                    }
                    // A fresh buffer is needed because the finished one now belongs to result.
                    current = PointBuffer(INITIAL_DASH_CAPACITY)
                    remaining = dashOff
                    segment = false
                } else {
                    current = PointBuffer(INITIAL_DASH_CAPACITY)
                    current.add(sx, sy)
                    remaining = dashOn
                    segment = true
                }
                left = segmentLength - consumed
            }
            // The leftover length carries into the next segment, so the pattern continues across
            // vertices.
            remaining -= left
            if (segment) {
                // Vertices inside a dash are kept so the dash follows corners.
                current.add(x1, y1)
            }
        }

        // A trailing gap yields nothing, and a trailing dash needs at least two points and the
        // minimum length.
        if (segment && current.size >= 2 && pathLength(current) >= MIN_DASH_LENGTH_PX) {
            result.add(current)
        }
        return result
    }

    /**
     * Resamples points at even spacing along the path.
     *
     * The spacing is at least [spacing] and is widened so that the path yields about
     * [maxSamples] points. The first point is always kept; the last point is appended
     * when it lies more than [MIN_SAMPLE_GAP_PX] from the last sample.
     *
     * @param points The points to resample.
     * @param spacing Minimum distance between samples.
     * @param maxSamples Target upper bound for the number of samples.
     * @return The resampled points.
     */
    fun resample(points: PointBuffer, spacing: Float, maxSamples: Int): PointBuffer {
        val result = PointBuffer(points.size.coerceAtMost(maxSamples).coerceAtLeast(2))
        if (points.isEmpty()) return result

        result.add(points.x(0), points.y(0))
        if (points.size == 1) return result

        val total = pathLength(points)
        // All points coincide here, so only the first point is returned.
        if (total <= 0f) return result

        // For example, a total of 100 with maxSamples 11 gives 10, so a spacing of 4 becomes 10
        // while a spacing of 12 stays 12. With maxSamples 1 the quotient is infinite, so only the
        // first and last points remain.
        val adaptiveSpacing = maxOf(spacing, total / (maxSamples - 1).toFloat())
        // distance covered since the last sample
        var carried = 0f

        for (i in 0 until points.size - 1) {
            val x0 = points.x(i)
            val y0 = points.y(i)
            val x1 = points.x(i + 1)
            val y1 = points.y(i + 1)
            val segmentLength = distance(x0, y0, x1, y1)
            if (segmentLength <= 0f) continue

            var consumed = 0f
            var left = segmentLength
            // The next sample lies adaptiveSpacing minus the distance carried over from earlier
            // segments.
            while (left >= adaptiveSpacing - carried) {
                consumed += adaptiveSpacing - carried
                carried = 0f
                val t = consumed / segmentLength
                result.add(x0 + t * (x1 - x0), y0 + t * (y1 - y0))
                left = segmentLength - consumed
            }
            carried += left
        }

        val lastIndex = points.size - 1
        if (result.distanceFromLast(points.x(lastIndex), points.y(lastIndex)) > MIN_SAMPLE_GAP_PX) {
            result.add(points.x(lastIndex), points.y(lastIndex))
        }
        return result
    }

    fun pathLength(points: PointBuffer): Float {
        var sum = 0f
        // Returns 0 for fewer than two points. For example, (0,0), (3,4), (3,10) gives 5 + 6 = 11.
        for (i in 0 until points.size - 1) {
            sum += distance(points.x(i), points.y(i), points.x(i + 1), points.y(i + 1))
        }
        return sum
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }
}
