// Stand-in for androidx.ink.strokes.StrokeInputBatch and MutableStrokeInputBatch: a stroke's inputs in time order.
package androidx.ink.strokes

import androidx.ink.brush.InputToolType
import androidx.ink.strokes.StrokeInput.Companion.NO_VALUE

/** Read-only inputs; the entries are never changed once added. */
open class StrokeInputBatch internal constructor(internal val entries: MutableList<StrokeInput>) {

    val size: Int get() = entries.size

    /** Copies input [index] into [out] and returns it. */
    fun populate(index: Int, out: StrokeInput): StrokeInput {
        out.copyFrom(entries[index])
        return out
    }

    companion object
}

class MutableStrokeInputBatch : StrokeInputBatch(ArrayList()) {

    /**
     * Appends one input. Throws [IllegalArgumentException] for a non-finite position, a time
     * before the previous input's, a tool type other than the first input's, or an optional value
     * out of its range.
     */
    fun add(
        type: InputToolType,
        x: Float,
        y: Float,
        elapsedTimeMillis: Long,
        strokeUnitLengthCm: Float = NO_VALUE,
        pressure: Float = NO_VALUE,
        tiltRadians: Float = NO_VALUE,
        orientationRadians: Float = NO_VALUE,
    ): MutableStrokeInputBatch {
        require(x.isFinite() && y.isFinite()) { "position must be finite: ($x, $y)" }
        require(elapsedTimeMillis >= 0) { "elapsedTimeMillis must not be negative" }
        entries.lastOrNull()?.let { last ->
            require(elapsedTimeMillis >= last.elapsedTimeMillis) { "inputs must be in time order" }
            require(type == last.toolType) { "all inputs of a batch have one tool type" }
        }
        require(strokeUnitLengthCm == NO_VALUE || strokeUnitLengthCm > 0f) { "strokeUnitLengthCm out of range" }
        require(pressure == NO_VALUE || pressure in 0f..1f) { "pressure out of range: $pressure" }
        require(tiltRadians == NO_VALUE || tiltRadians in 0f..HALF_PI) { "tilt out of range: $tiltRadians" }
        require(orientationRadians == NO_VALUE || orientationRadians in 0f..TWO_PI) { "orientation out of range" }
        entries += StrokeInput().apply {
            toolType = type
            this.x = x
            this.y = y
            this.elapsedTimeMillis = elapsedTimeMillis
            this.strokeUnitLengthCm = strokeUnitLengthCm
            this.pressure = pressure
            this.tiltRadians = tiltRadians
            this.orientationRadians = orientationRadians
        }
        return this
    }

    private companion object {
        const val HALF_PI = (Math.PI / 2).toFloat()
        const val TWO_PI = (Math.PI * 2).toFloat()
    }
}
