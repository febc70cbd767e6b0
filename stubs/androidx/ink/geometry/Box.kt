// Stand-in for androidx.ink.geometry.ImmutableBox and BoxAccumulator: axis-aligned boxes and their union.
package androidx.ink.geometry

class ImmutableBox internal constructor(val xMin: Float, val yMin: Float, val xMax: Float, val yMax: Float) {

    internal fun contains(x: Float, y: Float): Boolean = x in xMin..xMax && y in yMin..yMax

    override fun toString(): String = "ImmutableBox($xMin, $yMin, $xMax, $yMax)"

    companion object {
        @JvmStatic
        fun fromCenterAndDimensions(center: Vec, width: Float, height: Float): ImmutableBox {
            require(width >= 0f && height >= 0f) { "dimensions must not be negative" }
            return ImmutableBox(center.x - width / 2f, center.y - height / 2f, center.x + width / 2f, center.y + height / 2f)
        }
    }
}

/** Grows to the smallest box holding everything added; [box] is null while nothing with bounds was added. */
class BoxAccumulator {
    var box: ImmutableBox? = null
        private set

    fun add(mesh: Mesh): BoxAccumulator {
        val other = mesh.computeBoundingBox() ?: return this
        val current = box
        box = if (current == null) other else ImmutableBox(
            minOf(current.xMin, other.xMin), minOf(current.yMin, other.yMin),
            maxOf(current.xMax, other.xMax), maxOf(current.yMax, other.yMax),
        )
        return this
    }
}
