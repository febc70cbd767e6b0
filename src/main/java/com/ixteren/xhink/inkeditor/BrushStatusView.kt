/*
 * Draws a one-line sample of the current brush. setBrush stores the color, style and width,
 * configures both paints and rebuilds a cached Path. onSizeChanged also rebuilds the path, because
 * its shape depends on width, height and padding. Straight styles produce a horizontal line
 * through the vertical center, and other styles produce quadratic-curve arcs that alternate above
 * and below it. onDraw strokes the same path twice, halo first and then ink. Dashed styles put one
 * dash effect on both paints so the halo dashes line up with the ink dashes.
 */
package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/**
 * 当前笔刷的指示条：按选中笔的颜色、粗细绘制一条直线或波浪线，虚线笔型用虚线绘制；
 * 笔画下面垫一层稍宽、颜色为 plateColor 的光晕。
 */
class BrushStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val inkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** 比笔画宽、颜色为 plateColor 的底层描边。 */
    private val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Last setBrush arguments, kept so that repeated identical calls skip the path rebuild and
     * redraw.
     */
    private var colorArgb: Int = 0
    private var lineWidthPx: Float = 0f
    private var penStyle: PenStyle = PenStyle.DEFAULT

    private val path = Path()

    /** 光晕（haloPaint）的颜色。 */
    var plateColor: Int = Color.TRANSPARENT
        set(value) {
            // Skips the invalidate when the color is unchanged.
            if (field == value) return
            field = value
            haloPaint.color = value
            invalidate()
        }

    /** @param lineWidthPx 以像素计的画笔粗细。 */
    fun setBrush(@ColorInt colorArgb: Int, style: PenStyle, lineWidthPx: Float) {
        if (this.colorArgb == colorArgb && this.penStyle == style && this.lineWidthPx == lineWidthPx) return
        this.colorArgb = colorArgb
        this.penStyle = style
        this.lineWidthPx = lineWidthPx
        inkPaint.color = colorArgb
        inkPaint.strokeWidth = lineWidthPx
        // With round caps, the extra 2 px leaves 1 px of plateColor showing on each side of the
        // ink line.
        haloPaint.strokeWidth = lineWidthPx + HALO_EXTRA_WIDTH_PX
        rebuildPath()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildPath()
    }

    private fun rebuildPath() {
        // Early returns below leave the path empty, and onDraw then draws nothing.
        path.rewind()
        val w = width
        if (w == 0) return
        val left = paddingLeft.toFloat()
        val right = (w - paddingRight).toFloat()
        val cy = height / 2f
        if (right <= left) return

        if (penStyle.isStraight) {
            path.moveTo(left, cy)
            path.lineTo(right, cy)
        } else {
            // 给线宽和光晕留出垂直余量，避免粗笔把波峰切平。
            val amplitude = (((height - lineWidthPx - HALO_EXTRA_WIDTH_PX) / 2f).coerceAtMost(WAVE_AMPLITUDE_PX)).coerceAtLeast(0f)
            // Each loop step spans two segments. For example, a width of 100 gives segmentW 25 and
            // two arcs of 50 px each.
            val segmentW = (right - left) / (WAVE_COUNT * 2)
            path.moveTo(left, cy)
            var rising = true  // 第一个控制点在基线上方，之后上下交替
            var startX = left
            // The 0.5 px slack prevents a sliver arc caused by float rounding. Clamping endX to
            // right makes the last arc end exactly at the edge.
            while (startX < right - 0.5f) {
                val endX = (startX + segmentW * 2f).coerceAtMost(right)
                val ctrlX = startX + (endX - startX) / 2f
                // A quadratic curve with both endpoints on cy reaches only half its control-point
                // offset, so doubling the offset makes the drawn peak equal to the amplitude.
                val ctrlY = if (rising) cy - amplitude * 2f else cy + amplitude * 2f
                path.quadTo(ctrlX, ctrlY, endX, cy)
                rising = !rising
                startX = endX
            }
        }

        // The dash pattern is 5 px on and 4 px off, starting at phase 0. Non-dashed styles clear
        // any effect left from an earlier dashed style.
        val dash: PathEffect? =
            if (penStyle.isDashed) DashPathEffect(floatArrayOf(INDICATOR_DASH_ON_PX, INDICATOR_DASH_OFF_PX), 0f) else null
        inkPaint.pathEffect = dash
        haloPaint.pathEffect = dash
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (path.isEmpty) return
        canvas.drawPath(path, haloPaint)  // 先画光晕再画笔画：光晕更宽，在笔画周围露出一圈
        canvas.drawPath(path, inkPaint)
    }

    private companion object {
        const val INDICATOR_DASH_ON_PX = 5f
        const val INDICATOR_DASH_OFF_PX = 4f
        const val WAVE_COUNT = 2          // 固定宽度内的波数
        const val WAVE_AMPLITUDE_PX = 2.5f  // 波形振幅上限（另受视图高度与线宽限制）
        const val HALO_EXTRA_WIDTH_PX = 2f
    }
}
