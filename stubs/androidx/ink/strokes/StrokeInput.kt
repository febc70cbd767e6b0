// Stand-in for androidx.ink.strokes.StrokeInput: one input point of a stroke, filled by StrokeInputBatch.populate.
package androidx.ink.strokes

import androidx.ink.brush.InputToolType

class StrokeInput {
    var x: Float = 0f
        internal set
    var y: Float = 0f
        internal set
    /** Time since the stroke's first input. */
    var elapsedTimeMillis: Long = 0L
        internal set
    var toolType: InputToolType = InputToolType.UNKNOWN
        internal set
    /** The optional values below hold [NO_VALUE] when the input did not report them. */
    var strokeUnitLengthCm: Float = NO_VALUE
        internal set
    var pressure: Float = NO_VALUE
        internal set
    var tiltRadians: Float = NO_VALUE
        internal set
    var orientationRadians: Float = NO_VALUE
        internal set

    internal fun copyFrom(other: StrokeInput) {
        x = other.x
        y = other.y
        elapsedTimeMillis = other.elapsedTimeMillis
        toolType = other.toolType
        strokeUnitLengthCm = other.strokeUnitLengthCm
        pressure = other.pressure
        tiltRadians = other.tiltRadians
        orientationRadians = other.orientationRadians
    }

    internal companion object {
        const val NO_VALUE = -1f
    }
}
