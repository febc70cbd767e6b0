package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors

/**
 * Lightweight overlay that draws the selected image's frame plus its three corner buttons while a
 * placed image is selected. This view owns only the selection chrome.
 *
 * Page units → view pixels via [viewport].
 */
class ImageOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private companion object {
        const val OUTLINE_WIDTH = 2f

        /** Corner-button glyph size relative to the chip radius. */
        const val ICON_SCALE = 0.62f
    }

    /** Mapping from the page's world units to view pixels. */
    var viewport: PageViewport? = null
        set(value) {
            // Any new mapping moves every frame and button, so the view redraws.
            field = value
            invalidate()
        }

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = OUTLINE_WIDTH
        color = ContextCompat.getColor(context, R.color.eraser_cursor)
    }

    private val handleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.eraser_cursor)
    }

    private val deleteFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // Color.RED is used only when the theme lacks colorErrorContainer.
        color = MaterialColors.getColor(
            this@ImageOverlayView,
            com.google.android.material.R.attr.colorErrorContainer,
            Color.RED,
        )
    }

    /**
     * Glyphs for the corner buttons of the [selected] image: an icon centred in a filled
     * circle so every action reads as a button.
     */
    private val handleIcons: Map<ImageGeometry.Handle, Drawable?> = mapOf(
        ImageGeometry.Handle.DELETE to ContextCompat.getDrawable(context, R.drawable.ic_close_20),
        ImageGeometry.Handle.CONFIRM to ContextCompat.getDrawable(context, R.drawable.ic_check_20),
        ImageGeometry.Handle.SCALE to ContextCompat.getDrawable(
            context,
            R.drawable.ic_resize_corner_20,
        ),
    )

    private var selected: ImageElement? = null
    /**
     * This is reused on every draw to avoid allocating inside onDraw.
     */
    private val handlePoint = FloatArray(2)

    /**
     * The dimension is halved into a radius. It stays in view pixels at every zoom, while
     * ImageGeometry.handleAt expects a radius in world units.
     */
    private val handleRadiusPx: Float =
        resources.getDimensionPixelSize(R.dimen.image_handle_size) / 2f

    /** Radius (view px) of the corner buttons. */
    fun getHandleRadiusPx(): Float = handleRadiusPx

    /** Shows the frame + corner buttons for [image]; pass null to hide. */
    fun setSelection(image: ImageElement?) {
        // The comparison uses the ImageElement's equality, so handing over an equal image skips
        // the redraw.
        if (selected == image) return
        selected = image
        // GONE while nothing is selected, so no frame is drawn and the view takes no layout space.
        isVisible = image != null
        invalidate()
    }

    private var isVisible: Boolean
        get() = visibility == VISIBLE
        set(value) {
            visibility = if (value) VISIBLE else GONE
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = selected ?: return
        // Without a viewport fit there is no world-to-view mapping, so nothing is drawn.
        val fit = viewport?.fit ?: return
        canvas.drawRect(
            PageFit.toViewX(ImageGeometry.left(image), fit),
            PageFit.toViewY(ImageGeometry.top(image), fit),
            PageFit.toViewX(ImageGeometry.right(image), fit),
            PageFit.toViewY(ImageGeometry.bottom(image), fit),
            outlinePaint,
        )
        // A filled circle with a centred glyph at each corner.
        for (handle in ImageGeometry.Handle.entries) {
            ImageGeometry.handleCenter(image, handle, handlePoint)
            val cx = PageFit.toViewX(handlePoint[0], fit)
            val cy = PageFit.toViewY(handlePoint[1], fit)
            val fillPaint = if (handle == ImageGeometry.Handle.DELETE) {
                deleteFillPaint // destructive → error-toned chip
            } else {
                handleFillPaint
            }
            // The circle is always drawn, even when its glyph drawable failed to load and the
            // block below is skipped.
            canvas.drawCircle(cx, cy, handleRadiusPx, fillPaint)
            handleIcons[handle]?.apply {
                // The half-size is truncated to whole pixels. Example: radius 22 × 0.62 = 13.64
                // becomes 13.
                val iconHalf = (handleRadiusPx * ICON_SCALE).toInt().toFloat()
                setBounds(
                    (cx - iconHalf).toInt(),
                    (cy - iconHalf).toInt(),
                    (cx + iconHalf).toInt(),
                    (cy + iconHalf).toInt(),
                )
                draw(canvas)
            }
        }
    }
}
