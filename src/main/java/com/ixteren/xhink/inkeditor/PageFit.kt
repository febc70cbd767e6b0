package com.ixteren.xhink.inkeditor

import kotlin.math.min

/**
 * Fit-to-view math for the page editor, in pure Kotlin — no android.* types,
 * so it is unit-testable on the JVM.
 *
 * The page (width×height in page units) is letterboxed into the view by a
 * single uniform [Fit.scale], so screen and page keep identical proportions
 * (no anisotropic stretch). Both directions of the screen↔page mapping are
 * inverses of the same scale+offset transform.
 */
object PageFit {

    /** Uniformly scaled page placed in the view, centered. */
    data class Fit(val scale: Float, val offsetX: Float, val offsetY: Float)

    /**
     * Compute the letterbox fit of a [pageWidth]×[pageHeight] page into
     * [viewWidth]×[viewHeight].
     *
     * Returns null when any dimension is non-positive, or the computed scale
     * is non-finite or non-positive — the caller must then withhold
     * drawing/input.
     */
    fun fit(pageWidth: Float, pageHeight: Float, viewWidth: Float, viewHeight: Float): Fit? {
        /**
         * NaN sizes pass this check, because NaN comparisons are false. The scale check below
         * catches them.
         */
        if (pageWidth <= 0f || pageHeight <= 0f || viewWidth <= 0f || viewHeight <= 0f) return null

        /**
         * The tighter axis sets the scale. For a 100×200 page in a 400×400 view, scale = min(4, 2)
         * = 2, so the page fills 200×400.
         */
        val scale = min(viewWidth / pageWidth, viewHeight / pageHeight)
        /**
         * This catches NaN from NaN sizes, and an infinite scale from an infinite view size.
         */
        if (!scale.isFinite() || scale <= 0f) return null

        val scaledW = pageWidth * scale
        val scaledH = pageHeight * scale
        /**
         * Only the slack axis gets a nonzero offset. In the example above, offsetX = (400 − 200)/2
         * = 100 and offsetY = 0.
         */
        val offsetX = (viewWidth - scaledW) / 2f
        val offsetY = (viewHeight - scaledH) / 2f

        return Fit(scale, offsetX, offsetY)
    }

    /** View x → page x (inverse of `view = scale * page + offset`). */
    fun toPageX(viewX: Float, fit: Fit): Float = (viewX - fit.offsetX) / fit.scale

    /**
     * Mirrors toPageX on the Y axis.
     */
    fun toPageY(viewY: Float, fit: Fit): Float = (viewY - fit.offsetY) / fit.scale

    /** Page x → view x. */
    fun toViewX(pageX: Float, fit: Fit): Float = pageX * fit.scale + fit.offsetX

    fun toViewY(pageY: Float, fit: Fit): Float = pageY * fit.scale + fit.offsetY

    /** A view-space length → a page-space length (for widths / thresholds). */
    fun toPageLength(viewLength: Float, fit: Fit): Float = viewLength / fit.scale

    /**
     * Clamp a page coordinate to the page. Backstops a point landing exactly
     * on (or just outside) an edge via floating error rather than relying on
     * the input gate alone.
     */
    fun clampToPage(pageCoordinate: Float, pageSize: Float): Float =
        pageCoordinate.coerceIn(0f, pageSize)

    /** Whether a page-space point lies inside the page bounds (inclusive). */
    fun isOnPage(pageX: Float, pageY: Float, pageWidth: Float, pageHeight: Float): Boolean =
        pageX in 0f..pageWidth && pageY in 0f..pageHeight
}
