// Stand-in for androidx.ink.rendering.android.canvas.CanvasStrokeRenderer: draws a stroke as a path on a Canvas.
package androidx.ink.rendering.android.canvas

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInput

class CanvasStrokeRenderer private constructor() {

    /**
     * Draws [stroke] along its inputs in its brush's colour and size, in stroke coordinates.
     * [strokeToScreenTransform] is the transform the caller has already set on [canvas].
     */
    fun draw(canvas: Canvas, stroke: Stroke, strokeToScreenTransform: Matrix) {
        val inputs = stroke.inputs
        if (inputs.size == 0) return
        val path = Path()
        val input = StrokeInput()
        for (i in 0 until inputs.size) {
            inputs.populate(i, input)
            if (i == 0) path.moveTo(input.x, input.y) else path.lineTo(input.x, input.y)
        }
        // A lone input is a zero-length line, which the cap turns into a dot.
        if (inputs.size == 1) path.lineTo(input.x, input.y)
        val brush = stroke.brush
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = if (brush.family.roundCap) Paint.Cap.ROUND else Paint.Cap.SQUARE
            strokeWidth = brush.size
            color = brush.colorIntArgb
            alpha = (alpha * brush.family.opacity).toInt()
        }
        canvas.drawPath(path, paint)
    }

    companion object {
        @JvmStatic
        fun create(): CanvasStrokeRenderer = CanvasStrokeRenderer()
    }
}
