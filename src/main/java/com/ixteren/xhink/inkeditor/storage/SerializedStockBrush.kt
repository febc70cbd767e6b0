package com.ixteren.xhink.inkeditor.storage

/**
 * Stock brush families that a [SerializedBrush] can refer to.
 *
 * Each entry carries a version suffix so stored data keeps naming the same family.
 */
enum class SerializedStockBrush {
    /**
     * Entries are stored by name, so renaming or removing one breaks reading data saved with it.
     */
    MARKER_V1, PRESSURE_PEN_V1, HIGHLIGHTER_V1
}
