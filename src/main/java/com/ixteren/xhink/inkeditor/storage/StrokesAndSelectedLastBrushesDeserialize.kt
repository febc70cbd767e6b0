package com.ixteren.xhink.inkeditor.storage

import androidx.ink.brush.Brush
import androidx.ink.strokes.Stroke

/**
 * Result of deserialization: the restored strokes and the last selected brush.
 *
 * @param strokes The deserialized strokes.
 * @param lastBrushes The last selected brush.
 */
data class StrokesAndSelectedLastBrushesDeserialize(
    val strokes: Set<Stroke>,
    val lastBrushes: Brush,
)
