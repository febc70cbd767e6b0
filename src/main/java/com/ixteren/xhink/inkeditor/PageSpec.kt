package com.ixteren.xhink.inkeditor

/**
 * Immutable description of a note page's coordinate systems.
 *
 * Page units are derived from canvas pixels: `u = px / density`.
 * [baseBrushUnits] is the base brush size in page units.
 */
data class PageSpec(
    val widthPx: Int,
    val heightPx: Int,
    val density: Float,
    val baseBrushUnits: Float,
) {
    /**
     * Units are pixels divided by density. For example, 1080 px at density 2.625 gives about 411.4
     * units.
     */
    val widthUnits: Float get() = widthPx / density
    val heightUnits: Float get() = heightPx / density

    /** Aspect ratio (w/h) in page units. */
    val aspect: Float get() = widthUnits / heightUnits

    /**
     * With density 1, page units equal canvas pixels.
     */
    companion object {
        /** Legacy base brush size in page units. */
        const val LEGACY_BRUSH_UNITS = 5f

        /** Null when any input is not finite/positive — callers must not render then. */
        fun fromCanvas(
            widthPx: Int,
            heightPx: Int,
            density: Float,
            baseBrushUnits: Float,
        ): PageSpec? {
            // Zero or negative pixel sizes would give a zero or negative page, which PageFit.fit
            // rejects anyway.
            if (widthPx <= 0 || heightPx <= 0) return null
            // Zero density would make the units infinite, and NaN fails isFinite.
            if (!density.isFinite() || density <= 0f) return null
            if (!baseBrushUnits.isFinite() || baseBrushUnits <= 0f) return null
            return PageSpec(widthPx, heightPx, density, baseBrushUnits)
        }

        /**
         * Legacy coordinate bridge: density 1 and base brush
         * [LEGACY_BRUSH_UNITS], so coordinates map 1:1 to pixels.
         */
        fun legacyFallback(widthPx: Int, heightPx: Int): PageSpec? =
            fromCanvas(widthPx, heightPx, density = 1f, baseBrushUnits = LEGACY_BRUSH_UNITS)
    }
}
