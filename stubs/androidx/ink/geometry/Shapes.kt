// Stand-in for androidx.ink.geometry AffineTransform, MutableSegment, MutableTriangle and MutableParallelogram.
package androidx.ink.geometry

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sqrt

/** Maps (x, y) to (a·x + b·y + c, d·x + e·y + f). */
class AffineTransform private constructor(
    private val a: Float, private val b: Float, private val c: Float,
    private val d: Float, private val e: Float, private val f: Float,
) {
    /** How much the transform scales lengths (for a rotation or uniform scale, exactly). */
    internal val lengthScale: Float get() = sqrt(abs(a * e - b * d))

    internal fun map(points: FloatArray): FloatArray = FloatArray(points.size) { i ->
        val x = points[i - i % 2]
        val y = points[i - i % 2 + 1]
        if (i % 2 == 0) a * x + b * y + c else d * x + e * y + f
    }

    companion object {
        @JvmField
        val IDENTITY = AffineTransform(1f, 0f, 0f, 0f, 1f, 0f)
    }
}

class MutableSegment(val start: MutableVec, val end: MutableVec)

class MutableTriangle {
    val p0 = MutableVec(0f, 0f)
    val p1 = MutableVec(0f, 0f)
    val p2 = MutableVec(0f, 0f)

    internal fun corners() = floatArrayOf(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y)
}

class MutableParallelogram {
    private val corners = FloatArray(8)

    /**
     * Becomes the rectangle around [segment] that reaches [padding] beyond it on every side (a
     * square around a zero-length segment).
     */
    fun populateFromSegmentAndPadding(segment: MutableSegment, padding: Float): MutableParallelogram {
        val sx = segment.start.x
        val sy = segment.start.y
        val length = hypot(segment.end.x - sx, segment.end.y - sy)
        val ux = if (length > 0f) (segment.end.x - sx) / length else 1f
        val uy = if (length > 0f) (segment.end.y - sy) / length else 0f
        // Along the segment (u) from -padding to length + padding, across it (n) ±padding.
        val along = floatArrayOf(-padding, length + padding, length + padding, -padding)
        val across = floatArrayOf(-padding, -padding, padding, padding)
        for (k in 0 until 4) {
            corners[k * 2] = sx + ux * along[k] - uy * across[k]
            corners[k * 2 + 1] = sy + uy * along[k] + ux * across[k]
        }
        return this
    }

    internal fun corners() = corners.copyOf()
}
