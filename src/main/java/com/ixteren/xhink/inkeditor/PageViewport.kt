package com.ixteren.xhink.inkeditor

import android.graphics.Matrix
import android.graphics.RectF

/**
 * Single source of truth for fit-to-view geometry: owns model width/height,
 * viewport width/height, and the view↔page [pageToView]/[viewToPage]
 * matrices. Both matrices and [PageFit]'s scalar math use the same uniform
 * scale+offset.
 */
class PageViewport {
    /** Page description (model coordinates). */
    var spec: PageSpec? = null
        private set

    /** Viewport pixels. */
    var viewWidth: Int = 0
        private set
    var viewHeight: Int = 0
        private set

    /** view = scale·page + offset. */
    val pageToView: Matrix = Matrix()

    /** page = (view − offset)/scale — inverse of [pageToView]. */
    val viewToPage: Matrix = Matrix()

    private var currentFit: PageFit.Fit? = null

    /** The page rect in view space after the fit (view pixels). */
    val pageRectInView: RectF = RectF()

    /** Recompute after a model/viewport change. Returns false when nothing
     * changed; use [isReady] to know whether drawing and input are allowed. */
    fun update(spec: PageSpec?, viewWidth: Int, viewHeight: Int): Boolean {
        // PageSpec is a data class, so a new but value-equal spec counts as unchanged and skips
        // the recompute.
        if (this.spec == spec && this.viewWidth == viewWidth && this.viewHeight == viewHeight) {
            return false
        }
        // All three fields must be stored before recompute, because it reads them back.
        this.spec = spec
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        recompute()
        return true
    }

    private fun recompute() {
        val s = spec
        // Spec and fit are both re-checked below so that s smart-casts to non-null.
        val fit = if (s == null) null
        else PageFit.fit(s.widthUnits, s.heightUnits, viewWidth.toFloat(), viewHeight.toFloat())
        currentFit = fit
        if (fit == null || s == null) {
            // When the viewport is not ready, both matrices become identity and isReady reports
            // false.
            pageToView.reset()
            viewToPage.reset()
            pageRectInView.setEmpty()
            return
        }
        // The order matters: scale first, then translate, gives view = s·p + o. Translating first
        // would scale the offset too.
        pageToView.setScale(fit.scale, fit.scale)
        pageToView.postTranslate(fit.offsetX, fit.offsetY)
        // The inverse reverses the order: subtract the offset, then divide by the scale.
        viewToPage.setTranslate(-fit.offsetX, -fit.offsetY)
        viewToPage.postScale(1f / fit.scale, 1f / fit.scale)
        // For the 100×200 page in a 400×400 view, this rect is (100, 0, 300, 400).
        pageRectInView.set(
            fit.offsetX,
            fit.offsetY,
            fit.offsetX + s.widthUnits * fit.scale,
            fit.offsetY + s.heightUnits * fit.scale,
        )
    }

    val isReady: Boolean get() = currentFit != null
    val fit: PageFit.Fit? get() = currentFit

    /**
     * These are 0 when there is no spec.
     */
    val pageWidthUnits: Float get() = spec?.widthUnits ?: 0f
    val pageHeightUnits: Float get() = spec?.heightUnits ?: 0f

    /** Map a view point to page coordinates. Returns false when not ready. */
    fun toPage(viewX: Float, viewY: Float, out: FloatArray): Boolean {
        // out needs at least two slots, and it is left untouched when not ready.
        val f = currentFit ?: return false
        out[0] = PageFit.toPageX(viewX, f)
        out[1] = PageFit.toPageY(viewY, f)
        return true
    }

    fun isOnPage(viewX: Float, viewY: Float): Boolean {
        val f = currentFit ?: return false
        val s = spec ?: return false
        return PageFit.isOnPage(
            PageFit.toPageX(viewX, f),
            PageFit.toPageY(viewY, f),
            s.widthUnits,
            s.heightUnits,
        )
    }

    /**
     * Without a fit, the length passes through unscaled.
     */
    fun toPageLength(viewLength: Float): Float =
        currentFit?.let { PageFit.toPageLength(viewLength, it) } ?: viewLength
}
