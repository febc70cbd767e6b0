/*
 * Pairs a stroke byte array with a SerializedBrush as one kotlinx-serializable value. A data class
 * compares arrays by reference, so equals and hashCode are overridden to use the array's contents.
 */
package com.ixteren.xhink.inkeditor.storage

import kotlinx.serialization.Serializable

@Serializable
data class StrokesAndSelectedLastBrushesSerialize(
    val strokeByteArray: ByteArray,
    val serializedBrush: SerializedBrush,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StrokesAndSelectedLastBrushesSerialize

        if (!strokeByteArray.contentEquals(other.strokeByteArray)) return false
        if (serializedBrush != other.serializedBrush) return false

        return true
    }

    override fun hashCode(): Int {
        // Same 31-multiplier combination as generated data-class hashes, kept consistent with
        // equals.
        return strokeByteArray.contentHashCode() * 31 + serializedBrush.hashCode()
    }
}
