// Stand-in for androidx.ink.storage encode/decode: writes a StrokeInputBatch to a stream and reads it back.
package androidx.ink.storage

import androidx.ink.brush.InputToolType
import androidx.ink.strokes.MutableStrokeInputBatch
import androidx.ink.strokes.StrokeInput
import androidx.ink.strokes.StrokeInputBatch
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

private const val FORMAT_VERSION = 1

/** Writes the inputs to [output], which stays open. */
fun StrokeInputBatch.encode(output: OutputStream) {
    val data = DataOutputStream(output)
    data.writeInt(FORMAT_VERSION)
    data.writeInt(size)
    val input = StrokeInput()
    for (i in 0 until size) {
        populate(i, input)
        data.writeByte(input.toolType.ordinal)
        data.writeFloat(input.x)
        data.writeFloat(input.y)
        data.writeLong(input.elapsedTimeMillis)
        data.writeFloat(input.strokeUnitLengthCm)
        data.writeFloat(input.pressure)
        data.writeFloat(input.tiltRadians)
        data.writeFloat(input.orientationRadians)
    }
    data.flush()
}

/** Reads inputs written by [encode]; throws [IOException] for data that isn't such a batch. */
fun StrokeInputBatch.Companion.decode(input: InputStream): StrokeInputBatch {
    val data = DataInputStream(input)
    val version = data.readInt()
    if (version != FORMAT_VERSION) throw IOException("unknown stroke input format $version")
    val count = data.readInt()
    if (count < 0) throw IOException("negative input count $count")
    val batch = MutableStrokeInputBatch()
    repeat(count) {
        val type = InputToolType.entries.getOrNull(data.readUnsignedByte())
            ?: throw IOException("unknown tool type")
        try {
            batch.add(
                type = type,
                x = data.readFloat(),
                y = data.readFloat(),
                elapsedTimeMillis = data.readLong(),
                strokeUnitLengthCm = data.readFloat(),
                pressure = data.readFloat(),
                tiltRadians = data.readFloat(),
                orientationRadians = data.readFloat(),
            )
        } catch (e: IllegalArgumentException) {
            throw IOException("invalid stroke input", e)
        }
    }
    return batch
}
