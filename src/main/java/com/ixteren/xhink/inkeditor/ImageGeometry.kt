package com.ixteren.xhink.inkeditor

/**
 * Geometry helpers for image placement in **page (world) units** — the same space as
 * [ImageElement]. No Android dependencies, like [LayerDragBounds]/[LassoGeometry].
 */
object ImageGeometry {

    /** New image occupies at most this fraction of the page, on the binding axis. */
    const val INSERT_FILL_RATIO = 0.6f
    /** Degenerate-image floor in world units (protects against zero-size imports). */
    const val MIN_WIDTH = 8f

    /** Which corner button the finger grabbed on the selected image. */
    enum class Handle { DELETE, CONFIRM, SCALE }

    // --- bounds (derived from the image's center and half size) ---

    fun left(image: ImageElement): Float = image.centerX - image.halfWidth
    fun top(image: ImageElement): Float = image.centerY - image.halfHeight
    fun right(image: ImageElement): Float = image.centerX + image.halfWidth
    fun bottom(image: ImageElement): Float = image.centerY + image.halfHeight

    // --- corner-handle anchors (world units, matched back to screen by the view layer) ---

    /** Writes the world position of [handle]'s button centre into [out][0..1]. */
    fun handleCenter(image: ImageElement, handle: Handle, out: FloatArray) {
        out[0] = when (handle) {
            Handle.DELETE -> left(image)   // top-LEFT corner
            // CONFIRM and SCALE share the right edge and DELETE and CONFIRM share the top edge.
            // Moving a handle means changing both `when` blocks.
            Handle.SCALE, Handle.CONFIRM -> right(image) // top-RIGHT / bottom-RIGHT
        }
        out[1] = when (handle) {
            Handle.DELETE, Handle.CONFIRM -> top(image)
            Handle.SCALE -> bottom(image)
        }
    }

    /**
     * Which handle (if any) is within [radius] world units of the tap. Checks the three corners
     * in a fixed order (delete, confirm, scale); the first match wins.
     */
    fun handleAt(image: ImageElement, pageX: Float, pageY: Float, radius: Float): Handle? {
        // The scratch array is allocated per call, so this method holds no shared state between
        // calls.
        val scratch = FloatArray(2)
        // The scan follows the declaration order of `Handle` (DELETE, CONFIRM, SCALE). On a small
        // image the circles can overlap, so reordering the enum changes which handle wins.
        for (handle in Handle.entries) {
            handleCenter(image, handle, scratch)
            val dx = pageX - scratch[0]
            val dy = pageY - scratch[1]
            // Comparing squared distances avoids a square root. A point exactly on the radius
            // counts as a hit.
            if (dx * dx + dy * dy <= radius * radius) return handle
        }
        return null
    }

    /** True when the point is inside the image's world rectangle (move hit-test). */
    fun contains(image: ImageElement, pageX: Float, pageY: Float): Boolean =
        pageX >= left(image) && pageX <= right(image) &&
            pageY >= top(image) && pageY <= bottom(image)

    /**
     * Corner-pinned scale: the image's top-left corner stays fixed and the right edge follows
     * the drag point, with the scaled width clamped below only (to [MIN_WIDTH]). The height is
     * derived from the image's aspect.
     */
    fun scaledTo(image: ImageElement, pageX: Float, pageY: Float): ImageElement {
        val pinnedLeft = left(image)
        val pinnedTop = top(image)
        // Only the lower bound is clamped. Dragging left of the pinned edge collapses the width to
        // MIN_WIDTH and never flips the image. `pageY` is ignored: height always follows width.
        val newWidth = (pageX - pinnedLeft).coerceAtLeast(MIN_WIDTH)
        // This is the same width-over-aspect division as initialPlacement. Example: left 100, drag
        // to x 300, aspect 2 gives width 200 and height 100.
        val newHeight = newWidth / image.aspect
        return image.copy(
            centerX = pinnedLeft + newWidth / 2f,
            centerY = pinnedTop + newHeight / 2f,
            width = newWidth,
            height = newHeight,
        )
    }

    /** The image's world rectangle as `[left, top, right, bottom]` written into [out][0..3]. */
    fun bounds(image: ImageElement, out: FloatArray) {
        out[0] = left(image)
        out[1] = top(image)
        out[2] = right(image)
        out[3] = bottom(image)
    }

    /**
     * Clamps the image center so the whole image stays on the page, per axis: when the image is
     * larger than the page along an axis, the center is clamped to the reversed range instead.
     * Returns [image] unchanged for a degenerate page.
     */
    fun clampedToPage(image: ImageElement, pageWidth: Float, pageHeight: Float): ImageElement {
        // A zero or negative page has no valid range to clamp into.
        if (pageWidth <= 0f || pageHeight <= 0f) return image
        // Example: a page 100 wide with halfWidth 30 gives a centre range of [30, 70]. With
        // halfWidth 60 the range is [40, 60], so the image overhangs both edges. min/max keeps
        // coerceIn from receiving an inverted range.
        val minCenterX = minOf(image.halfWidth, pageWidth - image.halfWidth)
        val maxCenterX = maxOf(image.halfWidth, pageWidth - image.halfWidth)
        val minCenterY = minOf(image.halfHeight, pageHeight - image.halfHeight)
        val maxCenterY = maxOf(image.halfHeight, pageHeight - image.halfHeight)
        return image.copy(
            centerX = image.centerX.coerceIn(minCenterX, maxCenterX),
            centerY = image.centerY.coerceIn(minCenterY, maxCenterY),
        )
    }

    /**
     * The insertion placement: centred on the page, sized to fit [INSERT_FILL_RATIO] of the
     * page on its binding axis, preserving the source's aspect. Null when either the source
     * or the page is degenerate.
     */
    fun initialPlacement(
        id: String,
        assetId: String,
        sourceWidth: Int,
        sourceHeight: Int,
        pageWidth: Float,
        pageHeight: Float,
    ): ImageElement? {
        if (sourceWidth <= 0 || sourceHeight <= 0) return null
        if (pageWidth <= 0f || pageHeight <= 0f) return null
        val aspect = sourceWidth.toFloat() / sourceHeight.toFloat()
        val availW = pageWidth * INSERT_FILL_RATIO
        val availH = pageHeight * INSERT_FILL_RATIO
        // Bind on whichever axis the available box is relatively narrower/shorter.
        val scale = minOf(availW / sourceWidth, availH / sourceHeight)
        // The MIN_WIDTH floor applies to width only. Height is then derived from the aspect, so a
        // very tall, thin source can exceed the fill box vertically.
        val width = (sourceWidth * scale).coerceAtLeast(MIN_WIDTH)
        return ImageElement(
            id = id,
            assetId = assetId,
            centerX = pageWidth / 2f,
            centerY = pageHeight / 2f,
            width = width,
            height = width / aspect,
        )
    }
}
