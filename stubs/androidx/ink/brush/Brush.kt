// Stand-in for androidx.ink.brush.Brush: a family with a colour (packed colour long), a size and an epsilon; a value.
package androidx.ink.brush

import android.graphics.Color

class Brush private constructor(
    val family: BrushFamily,
    val colorLong: Long,
    /** Stroke width, in stroke units. */
    val size: Float,
    val epsilon: Float,
) {
    init {
        require(size.isFinite() && size > 0f) { "size must be finite and positive: $size" }
        require(epsilon.isFinite() && epsilon > 0f) { "epsilon must be finite and positive: $epsilon" }
    }

    val colorIntArgb: Int get() = Color.toArgb(colorLong)

    fun copyWithColorIntArgb(colorIntArgb: Int, size: Float = this.size): Brush =
        createWithColorIntArgb(family, colorIntArgb, size, epsilon)

    override fun equals(other: Any?): Boolean = other is Brush && other.family === family &&
        other.colorLong == colorLong && other.size == size && other.epsilon == epsilon

    override fun hashCode(): Int =
        ((System.identityHashCode(family) * 31 + colorLong.hashCode()) * 31 + size.hashCode()) * 31 + epsilon.hashCode()

    override fun toString(): String = "Brush(color=#${Integer.toHexString(colorIntArgb)}, size=$size, epsilon=$epsilon)"

    companion object {
        @JvmStatic
        fun createWithColorLong(family: BrushFamily, colorLong: Long, size: Float, epsilon: Float): Brush =
            Brush(family, colorLong, size, epsilon)

        @JvmStatic
        fun createWithColorIntArgb(family: BrushFamily, colorIntArgb: Int, size: Float, epsilon: Float): Brush =
            Brush(family, Color.pack(colorIntArgb), size, epsilon)
    }
}
