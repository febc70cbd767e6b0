package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.ink.brush.Brush
import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer

/**
 * Live preview overlay for styled tools. It renders the in-progress stroke with
 * the real brush via [StyledStrokeSession] and a [CanvasStrokeRenderer],
 * re-building the stroke on every draw.
 */
class StyledPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Changing the viewport redraws the preview.
     */
    var viewport: PageViewport? = null
        set(value) {
            field = value
            invalidate()
        }

    private val strokeRenderer = CanvasStrokeRenderer.create()

    private var session: StyledStrokeSession? = null
    private var brush: Brush? = null
    private var style: PenStyle = PenStyle.DEFAULT
    private var points: PointBuffer? = null

    /**
     * Shows a live, real-brush preview of the in-progress [points] path, built
     * by [session].
     */
    fun showPreview(session: StyledStrokeSession, brush: Brush, style: PenStyle, points: PointBuffer) {
        this.session = session
        this.brush = brush
        this.style = style
        this.points = points
        invalidate()
    }

    /** Removes the preview stroke. */
    fun clearPreview() {
        // Skips an invalidate when no preview is showing.
        if (session == null && points == null) {
            return
        }
        session = null
        brush = null
        points = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val activeSession = session ?: return
        val activeBrush = brush ?: return
        val activePoints = points ?: return
        if (activePoints.isEmpty()) {
            return
        }
        val activePage = viewport ?: return
        // Nothing is drawn until the viewport can supply pageToView.
        if (!activePage.isReady) {
            return
        }
        // The stroke is rebuilt on every draw, so per-frame cost grows with the path.
        val strokes = activeSession.update(activeBrush, style, activePoints)
        if (strokes.isEmpty()) {
            return
        }
        // Save and restore keep the pageToView concat from affecting drawing after this view.
        val restoreCount = canvas.save()
        canvas.concat(activePage.pageToView)
        for (stroke in strokes) {
            // The renderer is given the same transform the canvas was just concatenated with.
            strokeRenderer.draw(canvas, stroke, activePage.pageToView)
        }
        canvas.restoreToCount(restoreCount)
    }
}
