package com.ixteren.xhink.inkeditor

import androidx.ink.geometry.BoxAccumulator
import androidx.ink.strokes.Stroke

/**
 * Pure state for one lasso-select → group-drag → copy session, in **page (world) units**.
 *
 * Two phases:
 *
 * 1. **Lasso**: `startLasso` anchors the selection rectangle at the first finger-down and
 *    `extendLasso` tracks it; `finishLasso` boxes the strokes whose EVERY input point falls
 *    inside, then enters **drag** with that selection.
 *    `takeBoxedStrokes` is the alternative: same containment, but it returns the boxed strokes
 *    and goes back to LASSO instead of entering drag.
 *    `abandonLasso` drops a mid-flight rectangle without touching the originals.
 * 2. **Drag**: `startDrag`/`dragTo` translate the selection by the touch delta. The session
 *    only accumulates the offset — the originals never move; `buildCopies` bakes the
 *    translation into NEW strokes: **copy**, never move.
 */
class LassoCopySession {

    /** High-level mode of the session. */
    enum class Phase { LASSO, LASSOING, DRAGGING }

    /**
     * Transitions: LASSO → LASSOING via startLasso. LASSOING → DRAGGING via finishLasso or
     * abandonLasso, or back to LASSO. reset always returns to LASSO.
     */
    var phase: Phase = Phase.LASSO
        private set

    /**
     * The strokes picked up by [finishLasso]; empty until a lasso selects something.
     */
    var selection: Set<Stroke> = emptySet()
        private set

    /** Group translation accumulated by the drag updates, in page units. */
    var offsetX: Float = 0f
        private set
    var offsetY: Float = 0f
        private set

    // --- Lasso rectangle as the anchor + opposite corner dragged from the first finger-down ---
    // Both corners are stored already CLAMPED to the drag bounds set via [setDragBounds] (when
    // set), so every derived rectangle accessor — [finishLasso], [takeBoxedStrokes] — is
    // contained without re-clamping at call sites.
    private var rectAnchorX = 0f
    private var rectAnchorY = 0f
    private var rectCurrentX = 0f
    private var rectCurrentY = 0f

    val selectionLeft: Float get() = kotlin.math.min(rectAnchorX, rectCurrentX)
    val selectionTop: Float get() = kotlin.math.min(rectAnchorY, rectCurrentY)
    val selectionRight: Float get() = kotlin.math.max(rectAnchorX, rectCurrentX)
    val selectionBottom: Float get() = kotlin.math.max(rectAnchorY, rectCurrentY)

    // --- Base bounding box of the selection (page units), set by [finishLasso]; the layer sits
    //     at base + offset. ---
    private var baseLeft = 0f
    private var baseTop = 0f
    private var baseRight = 0f
    private var baseBottom = 0f

    val layerLeft: Float get() = baseLeft + offsetX
    val layerTop: Float get() = baseTop + offsetY
    val layerRight: Float get() = baseRight + offsetX
    val layerBottom: Float get() = baseBottom + offsetY

    /** Last finger position of the drag. */
    private var dragAnchorX = 0f
    private var dragAnchorY = 0f

    // --- Drag bounds: the layer's start bounding box is kept fully inside this rectangle. ---
    private var boundsLeft = 0f
    private var boundsTop = 0f
    private var boundsRight = 0f
    private var boundsBottom = 0f
    private var hasDragBounds = false

    /** True while the lasso rectangle itself is floating (between anchor and finger-up). */
    fun hasSelectionRect(): Boolean = phase == Phase.LASSOING

    /**
     * Anchors the rectangle at the first finger-down position and enters LASSOING. The corner
     * is clamped to the drag bounds (when set) so the selection can never grow past them.
     */
    fun startLasso(x: Float, y: Float) {
        // Clamping the anchor as well as the moving corner keeps the whole rectangle inside the
        // bounds.
        rectAnchorX = clampToBoundsX(x)
        rectAnchorY = clampToBoundsY(y)
        rectCurrentX = rectAnchorX
        rectCurrentY = rectAnchorY
        phase = Phase.LASSOING
    }

    /** Drags the opposite corner (clamped to the drag bounds) while the finger moves. */
    fun extendLasso(x: Float, y: Float) {
        // Moves that arrive outside a lasso gesture are ignored, so they cannot reshape a dropped
        // rectangle.
        if (phase != Phase.LASSOING) return
        rectCurrentX = clampToBoundsX(x)
        rectCurrentY = clampToBoundsY(y)
    }

    private fun clampToBoundsX(x: Float): Float =
        if (hasDragBounds) clampBetween(x, boundsLeft, boundsRight) else x

    private fun clampToBoundsY(y: Float): Float =
        if (hasDragBounds) clampBetween(y, boundsTop, boundsBottom) else y

    // An inverted range (b < a) would make `coerceIn` throw, so it falls back to its centre.
    private fun clampBetween(value: Float, a: Float, b: Float): Float =
        if (a <= b) value.coerceIn(a, b) else (a + b) / 2f // inverted → center the range

    /**
     * Boxes the fully-inside strokes of [candidates] and enters DRAGGING, or goes back to
     * LASSO (selection rect dropped) when nothing is boxed. Returns true when a selection
     * exists and a drag can start.
     */
    fun finishLasso(candidates: Collection<Stroke>): Boolean {
        if (phase != Phase.LASSOING) return false
        val boxed = LassoGeometry.strokesInside(
            candidates,
            selectionLeft, selectionTop, selectionRight, selectionBottom,
        )
        // The rectangle is zeroed whatever the outcome, so the selection* accessors read 0
        // afterwards.
        clearSelectionRect()
        return if (boxed.isEmpty()) {
            phase = Phase.LASSO
            false
        } else {
            selection = boxed
            // A fresh selection starts at its own position, not at the previous selection's
            // offset.
            offsetX = 0f
            offsetY = 0f
            // The base box must be measured before any clampOffset call, which reads it.
            measureSelection(boxed)
            phase = Phase.DRAGGING
            true
        }
    }

    /** Sets the base bounding box from the strokes' AABBs (world units). */
    private fun measureSelection(strokes: Collection<Stroke>) {
        val box = BoxAccumulator().let { acc ->
            strokes.forEach { acc.add(it.shape) }
            acc.box
        }
        if (box == null) {
            // An empty accumulator yields no box. The base then falls back to a zero rectangle.
            baseLeft = 0f; baseTop = 0f; baseRight = 0f; baseBottom = 0f
        } else {
            baseLeft = box.xMin; baseTop = box.yMin; baseRight = box.xMax; baseBottom = box.yMax
        }
    }

    /**
     * The counterpart to [finishLasso]: returns the fully-inside strokes, drops the rectangle
     * and returns the phase to LASSO. Returns an empty set when not LASSOING or when the
     * rectangle is degenerate.
     */
    fun takeBoxedStrokes(candidates: Collection<Stroke>): Set<Stroke> {
        // Unlike finishLasso, this leaves the existing selection, offset and base untouched.
        if (phase != Phase.LASSOING) return emptySet()
        val boxed = LassoGeometry.strokesInside(
            candidates,
            selectionLeft, selectionTop, selectionRight, selectionBottom,
        )
        clearSelectionRect()
        phase = Phase.LASSO
        return boxed
    }

    /**
     * Drops a floating selection rectangle without copying anything (phase back to LASSO, or
     * to DRAGGING when a selection already exists).
     */
    fun abandonLasso() {
        if (phase != Phase.LASSOING) return
        clearSelectionRect()
        // startLasso does not clear the selection, so abandoning a new rectangle resumes dragging
        // the previous selection.
        phase = if (selection.isEmpty()) Phase.LASSO else Phase.DRAGGING
    }

    private fun clearSelectionRect() {
        rectAnchorX = 0f; rectAnchorY = 0f; rectCurrentX = 0f; rectCurrentY = 0f
    }

    /** Anchors the translation at the drag's first finger position. */
    fun startDrag(x: Float, y: Float) {
        // There is no phase check. This must run at each gesture start, or the first dragTo delta
        // is measured from a stale position.
        dragAnchorX = x
        dragAnchorY = y
    }

    /**
     * Constrains the layer to [left..right] x [top..bottom] (page units) and re-clamps the
     * current offset. Without set bounds the layer may be translated freely.
     */
    fun setDragBounds(left: Float, top: Float, right: Float, bottom: Float) {
        boundsLeft = left
        boundsTop = top
        boundsRight = right
        boundsBottom = bottom
        hasDragBounds = true
        // Re-clamping right away pulls an already-moved layer back inside the new bounds.
        clampOffset()
    }

    /** Removes the drag constraint. */
    fun clearDragBounds() {
        // Offsets clamped earlier stay as they are. reset does not clear the bounds either.
        hasDragBounds = false
    }

    /** Translates the group by the finger delta since the last update. No-op unless DRAGGING. */
    fun dragTo(x: Float, y: Float) {
        if (phase != Phase.DRAGGING) return
        // The offset is incremental. Example: anchor 100, finger 130 adds 30 before clamping.
        offsetX += x - dragAnchorX
        offsetY += y - dragAnchorY
        clampOffset()
        // The anchor advances to the finger even when the clamp absorbed part of the delta.
        // Reversing direction therefore moves the layer immediately.
        dragAnchorX = x
        dragAnchorY = y
    }

    /** Keeps the floating layer's bounding box inside the drag bounds (no-op when unset). */
    private fun clampOffset() {
        // With no selection the base box is meaningless, so the offset is left unclamped.
        if (!hasDragBounds || selection.isEmpty()) return
        // Each axis is clamped independently against the base box plus offset.
        offsetX = LayerDragBounds.clamp(offsetX, baseLeft, baseRight, boundsLeft, boundsRight)
        offsetY = LayerDragBounds.clamp(offsetY, baseTop, baseBottom, boundsTop, boundsBottom)
    }

    /**
     * Copies of the selection shifted by the accumulated offset; empty without a selection.
     */
    fun buildCopies(): Set<Stroke> {
        if (selection.isEmpty()) return emptySet()
        // Originals in `selection` are never modified. Repeated calls yield new stroke sets.
        return StrokeTranslation.translatedAll(selection, offsetX, offsetY)
    }

    /** Clears the session back to the idle LASSO phase. */
    fun reset() {
        clearSelectionRect()
        selection = emptySet()
        offsetX = 0f
        offsetY = 0f
        dragAnchorX = 0f
        dragAnchorY = 0f
        baseLeft = 0f; baseTop = 0f; baseRight = 0f; baseBottom = 0f
        phase = Phase.LASSO
    }
}
