package com.ixteren.xhink.inkeditor.storage

import kotlinx.serialization.Serializable

/**
 * A [kotlinx.serialization] form of an [androidx.ink.brush.Brush].
 *
 * @property size Brush size.
 * @property color Brush color as a Long.
 * @property epsilon Brush epsilon.
 * @property stockBrush The stock brush family used.
 */
@Serializable
data class SerializedBrush(
    val size: Float,
    val color: Long,
    val epsilon: Float,
    val stockBrush: SerializedStockBrush
)
