package com.ixteren.xhink.inkeditor

import androidx.ink.geometry.AffineTransform
import androidx.ink.geometry.Intersection
import androidx.ink.geometry.MutableParallelogram
import androidx.ink.geometry.MutableSegment
import androidx.ink.geometry.MutableTriangle
import androidx.ink.geometry.MutableVec
import androidx.ink.strokes.Stroke

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Hit-tests committed strokes against the whole eraser sweep between two
 * consecutive input points: a padded parallelogram around the segment serves
 * as a broad phase, and the precise shape is a polygon made of half-circle
 * caps of the eraser radius around both endpoints, tested as a fan of
 * triangles from the segment's midpoint.
 *
 * Allocation-free per update: the segment, parallelogram, triangle and
 * outline array are reused.
 */
internal class EraserSweep {
    private val segment = MutableSegment(MutableVec(0f, 0f), MutableVec(0f, 0f))
    private val broadPhase = MutableParallelogram()
    private val triangle = MutableTriangle()
    // Closed polygon through both cap arcs: VERTEX_COUNT * 2 interleaved
    // x/y floats.
    private val outline = FloatArray(VERTEX_COUNT * 2)

    /** Reshape the sweep for the next segment, in place. */
    fun update(fromX: Float, fromY: Float, toX: Float, toY: Float, radius: Float) {
        segment.start.x = fromX
        segment.start.y = fromY
        segment.end.x = toX
        segment.end.y = toY
        // The padded parallelogram is a cheap reject test checked before the triangle fan.
        broadPhase.populateFromSegmentAndPadding(segment, radius)

        triangle.p0.x = (fromX + toX) / 2f
        triangle.p0.y = (fromY + toY) / 2f
        val dx = (toX - fromX).toDouble()
        val dy = (toY - fromY).toDouble()
        // A zero-length segment gives two half circles around the same point, which together form
        // a full circle whatever the angle.
        val angle =
            if (hypot(dx, dy).toFloat() < DEGENERATE_LENGTH) 0f else atan2(dy, dx).toFloat()
        // The far cap sweeps CCW around [to], then the near cap around [from];
        // the polygon closes implicitly back at the far cap's first vertex.
        var i = appendArc(0, toX, toY, radius, startAngle = angle - HALF_PI)
        appendArc(i, fromX, fromY, radius, startAngle = angle + HALF_PI)
    }

    private fun appendArc(i: Int, cx: Float, cy: Float, radius: Float, startAngle: Float): Int {
        var i = i
        repeat(ARC_STEPS + 1) { k ->
            val angle = startAngle + PI_F * k / ARC_STEPS
            outline[i++] = cx + cos(angle) * radius
            outline[i++] = cy + sin(angle) * radius
        }
        return i
    }

    fun hits(stroke: Stroke): Boolean {
        val shape = stroke.shape
        // IDENTITY means the sweep coordinates must already be in the stroke's own coordinate
        // space.
        if (!Intersection.intersects(shape, broadPhase, AffineTransform.IDENTITY)) return false
        // Fan of triangles from the midpoint over each edge of the outline.
        for (v in 0 until VERTEX_COUNT) {
            // The last vertex wraps to vertex 0, which closes the polygon.
            val next = if (v + 1 == VERTEX_COUNT) 0 else v + 1
            triangle.p1.x = outline[v * 2]
            triangle.p1.y = outline[v * 2 + 1]
            triangle.p2.x = outline[next * 2]
            triangle.p2.y = outline[next * 2 + 1]
            // Any triangle hit counts as a hit. Because the outline is convex around the midpoint,
            // the fan covers the whole polygon.
            if (Intersection.intersects(shape, triangle, AffineTransform.IDENTITY)) return true
        }
        return false
    }

    private companion object {
        // Segments shorter than this use angle 0.
        const val DEGENERATE_LENGTH = 1e-4f
        // Each cap is a half circle split into ARC_STEPS steps.
        const val ARC_STEPS = 6
        /**
         * This gives 14 vertices, 7 per cap.
         */
        const val VERTEX_COUNT = 2 * (ARC_STEPS + 1)
        const val HALF_PI = (Math.PI / 2).toFloat()
        const val PI_F = Math.PI.toFloat()
    }
}
