/*
 * Declares suspending operations that load, save and clear strokes stored as byte arrays.
 */
package com.ixteren.xhink.inkeditor.storage

/**
 * Storage for encoded strokes.
 */
interface StrokeStore {
    suspend fun loadStrokes(): List<ByteArray>
    suspend fun saveStrokes(strokes: List<ByteArray>)
    suspend fun clearStrokes()
}
