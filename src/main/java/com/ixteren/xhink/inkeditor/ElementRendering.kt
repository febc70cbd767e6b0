package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect

import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer
import androidx.ink.strokes.Stroke

/**
 * Canvas rendering of a page's elements.
 *
 * Images draw first (bottom of the stack), then strokes.
 */
internal object ElementRendering {
    /**
     * This paint is shared by every draw call. Bitmap filtering smooths the scaling applied in
     * drawImage.
     */
    private val imagePaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * @param visibleBounds When non-null, strokes whose bounding box lies
     *   entirely outside this rect are skipped.
     */
    fun draw(
        canvas: Canvas,
        images: List<ImageElement>,
        strokes: Collection<Stroke>,
        strokeRenderer: CanvasStrokeRenderer,
        strokeToScreenTransform: Matrix,
        bitmapOf: (assetId: String) -> Bitmap?,
        hiddenStrokes: Set<Stroke> = emptySet(),
        draftImage: ImageElement? = null,
        skipImageIds: Set<String> = emptySet(),
        visibleBounds: Rect? = null,
    ) {
        // A draft whose image is no longer in the list must not resurrect it.
        val draft = draftImage?.takeIf {
            it.id !in skipImageIds && images.any { image -> image.id == it.id }
        }
        val draftId = draft?.id
        // The draft is skipped here and drawn after the loop, so it sits above every other image
        // but still below all strokes.
        images.forEach { image ->
            if (image.id !in skipImageIds && image.id != draftId) {
                drawImage(canvas, image, bitmapOf)
            }
        }
        draft?.let { drawImage(canvas, it, bitmapOf) }
        strokes.forEach { stroke ->
            if (stroke !in hiddenStrokes && !isOutside(stroke, visibleBounds)) {
                strokeRenderer.draw(canvas, stroke, strokeToScreenTransform)
            }
        }
    }

    // Without bounds, or without a bounding box, nothing counts as outside.
    private fun isOutside(stroke: Stroke, visibleBounds: Rect?): Boolean {
        if (visibleBounds == null) return false
        // visibleBounds is compared directly with the stroke's own box without any transform, so
        // it must use stroke coordinates. The comparisons are strict, so a box touching an edge
        // still draws.
        val bounds = stroke.shape.computeBoundingBox() ?: return false
        return bounds.xMax < visibleBounds.left || bounds.xMin > visibleBounds.right ||
            bounds.yMax < visibleBounds.top || bounds.yMin > visibleBounds.bottom
    }

    private fun drawImage(
        canvas: Canvas,
        image: ImageElement,
        bitmapOf: (String) -> Bitmap?,
    ) {
        val bitmap = bitmapOf(image.assetId) ?: return
        // A zero-sized bitmap would make the scale factors divide by zero.
        if (bitmap.width <= 0 || bitmap.height <= 0) return
        val matrix = Matrix().apply {
            // The scale maps bitmap pixels to the element's size: a 200px-wide bitmap for a
            // 100-wide image scales by 0.5. Translating after scaling keeps the offset unscaled.
            postScale(image.width / bitmap.width.toFloat(), image.height / bitmap.height.toFloat())
            postTranslate(ImageGeometry.left(image), ImageGeometry.top(image))
        }
        canvas.drawBitmap(bitmap, matrix, imagePaint)
    }
}
