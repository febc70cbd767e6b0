// Stand-in for androidx.ink.strokes.Stroke: a brush and a snapshot of its inputs, with the shape they cover.
package androidx.ink.strokes

import androidx.ink.brush.Brush
import androidx.ink.geometry.Mesh

/** Compared by identity, like any drawn stroke. */
class Stroke(val brush: Brush, inputs: StrokeInputBatch) {

    /** A copy: later additions to a [MutableStrokeInputBatch] don't reach the stroke. */
    val inputs: StrokeInputBatch = StrokeInputBatch(ArrayList(inputs.entries))

    /** The area the stroke covers: its input polyline widened by the brush size. */
    val shape: Mesh by lazy {
        val points = FloatArray(this.inputs.size * 2)
        this.inputs.entries.forEachIndexed { i, input ->
            points[i * 2] = input.x
            points[i * 2 + 1] = input.y
        }
        Mesh(points, brush.size / 2f)
    }
}
