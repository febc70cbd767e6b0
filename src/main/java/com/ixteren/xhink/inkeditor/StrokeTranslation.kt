package com.ixteren.xhink.inkeditor

import androidx.ink.strokes.MutableStrokeInputBatch
import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInput

/**
 * Pure translation helpers. Translating re-builds each stroke as a brand-new
 * stroke by offsetting every input and handing it to [MutableStrokeInputBatch.add].
 */
internal object StrokeTranslation {

    /**
     * Re-builds [stroke] translated by ([dx], [dy]), preserving its brush and
     * every input (only x/y shift). Returns null for an empty or invalid batch.
     */
    fun translated(stroke: Stroke, dx: Float, dy: Float): Stroke? {
        val inputs = stroke.inputs
        // An empty batch yields null instead of a stroke with no inputs.
        if (inputs.size == 0) {
            return null
        }
        val mutableInputs = MutableStrokeInputBatch()
        // A single StrokeInput is filled per index and read before the next populate, avoiding an
        // allocation per input.
        val reusableInput = StrokeInput()
        return try {
            for (index in 0 until inputs.size) {
                inputs.populate(index, reusableInput)
                mutableInputs.add(
                    type = reusableInput.toolType,
                    x = reusableInput.x + dx,
                    y = reusableInput.y + dy,
                    elapsedTimeMillis = reusableInput.elapsedTimeMillis,
                    strokeUnitLengthCm = reusableInput.strokeUnitLengthCm,
                    pressure = reusableInput.pressure,
                    tiltRadians = reusableInput.tiltRadians,
                    orientationRadians = reusableInput.orientationRadians,
                )
            }
            // The original brush is kept; only the input positions differ.
            Stroke(stroke.brush, mutableInputs)
        } catch (e: IllegalArgumentException) {
            // Invalid input values are rejected with IllegalArgumentException.
            null
        }
    }

    /**
     * Strokes that fail to translate are dropped, and equal results collapse in the set, so the
     * result can be smaller than strokes.
     */
    fun translatedAll(strokes: Collection<Stroke>, dx: Float, dy: Float): Set<Stroke> =
        strokes.mapNotNullTo(mutableSetOf()) { translated(it, dx, dy) }
}
