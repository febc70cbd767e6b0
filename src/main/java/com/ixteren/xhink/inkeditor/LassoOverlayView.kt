package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer
import androidx.ink.strokes.Stroke

/**
 * Transparent overlay that renders the transient lasso UI, in view (screen) coordinates:
 *  • the rubber-band rectangle while dragging,
 *  • the lassoed stroke selection (while it's held — accent frame + the strokes drawn at
 *    [dragAlpha], following the in-progress move/duplicate offset).
 */
class LassoOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * One renderer is reused for every stroke on every draw.
     */
    private val strokeRenderer: CanvasStrokeRenderer = CanvasStrokeRenderer.create()

    // Live viewport; pageToView keeps the overlay aligned.
    var viewport: PageViewport? = null
        set(value) { field = value; invalidate() }

    /** Alpha for the floating selection overlay: 255 while moving, lower for a ghost copy. */
    var dragAlpha: Int = COPY_ALPHA
        set(value) { if (field != value) { field = value; invalidate() } }

    /**
     * The dash lengths and width are in view pixels because the rectangle is drawn with no canvas
     * transform. That keeps the dashes the same size at any zoom.
     */
    private val lassoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = LASSO_STROKE_WIDTH
        pathEffect = DashPathEffect(floatArrayOf(LASSO_DASH_ON, LASSO_DASH_OFF), 0f)
        color = LASSO_COLOR
    }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = FRAME_STROKE_WIDTH
        color = LASSO_COLOR
    }
    /** Translucent fill under the frame so thin strokes still read as a highlight. */
    private val frameFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = FRAME_FILL_COLOR
    }

    // Accent frame around the lassoed selection (page coords → view via PageFit; view-space padding is
    // zoom-invariant).
    private var frameLeft = 0f; private var frameTop = 0f; private var frameRight = 0f; private var frameBottom = 0f

    // The selected strokes in page space, drawn by `CanvasStrokeRenderer`, offset by (offsetX, offsetY)
    // while dragging.
    private var selection: List<Stroke> = emptyList()
    private var offsetX = 0f
    private var offsetY = 0f

    // Live rubber-band rectangle, in page coords.
    private var rectLeft = 0f; private var rectTop = 0f; private var rectRight = 0f; private var rectBottom = 0f
    /**
     * This is a separate flag because zero is a valid page coordinate. The rectangle's coordinates
     * alone cannot say whether it is shown.
     */
    private var hasRect = false

    /** Update the rubber-band rectangle (page space). */
    fun setSelectionRect(left: Float, top: Float, right: Float, bottom: Float) {
        rectLeft = left; rectTop = top; rectRight = right; rectBottom = bottom
        hasRect = true
        invalidate()
    }

    /** Clear the rubber-band rectangle. */
    fun clearSelectionRect() { hasRect = false; invalidate() }

    /** Show the lassoed selection: the selected [strokes] (page space) drawn at [dragAlpha],
     *  their total page-space bounds, and the in-progress drag [dx]/[dy]. Empty [strokes] hides it. */
    fun setSelection(
        strokes: Collection<Stroke>, dx: Float, dy: Float,
        left: Float, top: Float, right: Float, bottom: Float,
    ) {
        // The strokes are copied into a new list, so later changes to the caller's collection
        // don't change what is drawn.
        selection = strokes.toList()
        offsetX = dx
        offsetY = dy
        frameLeft = left; frameTop = top; frameRight = right; frameBottom = bottom
        invalidate()
    }

    /** Clear everything (no lasso active). */
    fun clear() {
        // The frame bounds are not reset here. They are drawn only while the selection is
        // non-empty, so stale values never show.
        hasRect = false
        selection = emptyList()
        offsetX = 0f; offsetY = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until a viewport and its fit exist, because every coordinate below is
        // mapped through them.
        val vp = viewport ?: return
        val fit = vp.fit ?: return

        if (selection.isNotEmpty()) {
            // Accent frame around the selection's bounds, inflated a touch so tiny strokes don't vanish.
            val pad = FRAME_PADDING
            // The padding is added after the page-to-view conversion. The frame therefore grows by
            // 12 view px on each side at any zoom.
            val fl = PageFit.toViewX(frameLeft, fit) - pad
            val ft = PageFit.toViewY(frameTop, fit) - pad
            val fr = PageFit.toViewX(frameRight, fit) + pad
            val fb = PageFit.toViewY(frameBottom, fit) + pad
            // The fill is drawn before the outline so the outline stays on top.
            canvas.drawRoundRect(fl, ft, fr, fb, FRAME_CORNER_RADIUS, FRAME_CORNER_RADIUS, frameFillPaint)
            canvas.drawRoundRect(fl, ft, fr, fb, FRAME_CORNER_RADIUS, FRAME_CORNER_RADIUS, framePaint)

            // The floating selection as one group overlay: alpha-limited, painted as one unit and
            // translated by the in-progress drag. Move uses opaque strokes (255); copy uses a ghost.
            val saveCount = canvas.saveLayerAlpha(null, dragAlpha)
            // The enclosing alpha layer makes the whole group blend as one image. Overlapping
            // strokes therefore don't darken where they cross. The save must be restored before
            // the layer.
            val save = canvas.save()
            canvas.concat(vp.pageToView)
            // This translate comes after the page-to-view concat, so the offsets are in page units
            // and scale with zoom.
            canvas.translate(offsetX, offsetY)
            for (s in selection) strokeRenderer.draw(canvas, s, vp.pageToView)
            canvas.restoreToCount(save)
            canvas.restoreToCount(saveCount)
        }

        // The rubber band is drawn last, so it sits above any held selection.
        if (hasRect) {
            canvas.drawRect(
                PageFit.toViewX(rectLeft, fit), PageFit.toViewY(rectTop, fit),
                PageFit.toViewX(rectRight, fit), PageFit.toViewY(rectBottom, fit),
                lassoPaint,
            )
        }
    }

    companion object {
        /**
         * The ARGB hex literal is larger than the Int range, so it is written as a Long and
         * converted.
         */
        private const val LASSO_COLOR = 0xFF2196F3.toInt()
        private const val LASSO_STROKE_WIDTH = 3f
        private const val LASSO_DASH_ON = 12f
        private const val LASSO_DASH_OFF = 8f

        // Held-selection accent frame + translucent drag-copy tint.
        const val FRAME_PADDING = 12f       // view px
        private const val FRAME_CORNER_RADIUS = 8f  // view px
        private const val FRAME_STROKE_WIDTH = 2f   // view px
        /**
         * An alpha of 0x1A is 26 of 255, about 10% opacity.
         */
        private const val FRAME_FILL_COLOR = 0x1A2196F3.toInt() // faint blue so the frame reads on blank space
        const val MOVE_ALPHA = 255          // selection overlay alpha while moving (crisp)
        /**
         * 150 of 255 is about 59% opacity.
         */
        const val COPY_ALPHA = 150          // ghosted copy
    }
}
