package com.ixteren.xhink.inkeditor

import androidx.ink.brush.Brush
import androidx.ink.brush.InputToolType
import androidx.ink.strokes.MutableStrokeInputBatch
import androidx.ink.strokes.Stroke

/**
 * Builds the (possibly multiple) [Stroke]s for an app-styled stroke from the
 * sampled path and the selected [brush]/[style].
 *
 * This type is a stateless front over [StyledStrokeSession]: [build] builds a
 * whole path into a fresh session.
 */
object StyledStrokeBuilder {

    // Resampling spacing / budget and synthetic timing used by the stroke-along/dot helpers below.
    private const val SAMPLE_SPACING_PX = 4.0f
    private const val MAX_SAMPLES = 512
    private const val TIME_STEP_MS = 4L
    // Input pressure [0..1] of synthesized inputs.
    private const val PRESSURE = 0.5f

    /** Builds the stroke(s) for [path] into a fresh transient [StyledStrokeSession]. */
    fun build(brush: Brush, style: PenStyle, path: PointBuffer): List<Stroke> {
        if (path.isEmpty()) return emptyList()
        // Copied to a list; the transient session is discarded afterwards.
        return StyledStrokeSession().update(brush, style, path).toList()
    }

    /**
     * A plain-pen [Stroke] along [points], resampled at a fixed spacing with a
     * constant pressure and evenly spaced timestamps. A single point or a very
     * short path becomes a dot.
     */
    internal fun strokeAlong(brush: Brush, points: PointBuffer): Stroke? {
        if (points.isEmpty()) return null
        // A path shorter than 0.75 px is treated as a tap and becomes a dot at the first point.
        if (points.size == 1 || StyledStrokeGeometry.pathLength(points) < 0.75f) {
            return dotAt(brush, points.x(0), points.y(0))
        }
        val samples = StyledStrokeGeometry.resample(points, SAMPLE_SPACING_PX, MAX_SAMPLES)
        // Resampling can yield fewer than two samples; a dot is used then rather than a one-input
        // stroke.
        if (samples.size < 2) return dotAt(brush, points.x(0), points.y(0))
        val mutable = MutableStrokeInputBatch()
        return try {
            // Timestamps run 0, 4, 8, … ms, so 512 samples end at 2044 ms.
            var t = 0L
            for (i in 0 until samples.size) {
                mutable.add(type = InputToolType.STYLUS, x = samples.x(i), y = samples.y(i),
                    elapsedTimeMillis = t, pressure = PRESSURE)
                t += TIME_STEP_MS
            }
            Stroke(brush, mutable)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * A plain-pen [Stroke] for a tap: two inputs at the same point, 8 ms apart.
     */
    internal fun dotAt(brush: Brush, x: Float, y: Float): Stroke? {
        val mutable = MutableStrokeInputBatch()
        return try {
            mutable.add(type = InputToolType.STYLUS, x = x, y = y, elapsedTimeMillis = 0L,
                pressure = PRESSURE)
            // Two inputs at the same point, 8 ms apart, so the dot has a nonzero duration.
            mutable.add(type = InputToolType.STYLUS, x = x, y = y, elapsedTimeMillis = 8L,
                pressure = PRESSURE)
            Stroke(brush, mutable)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

}
