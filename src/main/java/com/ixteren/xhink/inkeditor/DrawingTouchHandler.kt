package com.ixteren.xhink.inkeditor

import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.view.View.OnHoverListener
import android.view.View.OnTouchListener
import android.view.ViewConfiguration
import androidx.ink.authoring.InProgressStrokeId
import androidx.ink.authoring.InProgressStrokesView
import androidx.ink.brush.Brush
import androidx.ink.strokes.Stroke
import androidx.input.motionprediction.MotionEventPredictor
import kotlin.math.abs

/**
 * Routes editor touches and hovers to ink drawing, erasing, image and lasso handling.
 */
class DrawingTouchHandler(
    private val inProgressStrokesView: InProgressStrokesView,
    private val viewport: PageViewport,
    private val ensurePageReady: () -> Boolean,
    private val brushProvider: () -> Brush,
    /** The active [PenStyle]; non-neutral shapes are rendered from raw points, not ink strokes. */
    private val styleProvider: () -> PenStyle,
    private val onStyledPreview: (PenStyle, PointBuffer) -> Unit,
    private val onStyledFinished: (PenStyle, PointBuffer) -> Unit,
    private val onStyledCancelled: () -> Unit,
    private val onEraseStart: () -> Unit,
    private val onErase: (pageX: Float, pageY: Float) -> Unit,
    private val onEraseEnd: () -> Unit,
    // Hover tracks the eraser position even between strokes
    private val onEraserMoved: (x: Float, y: Float) -> Unit,
    private val onEraserExit: () -> Unit,
    private val copyGestures: CopyGestures,
    private val imageGestures: ImageGestures,
) : OnTouchListener, OnHoverListener {

    /** False while the page is still loading; new ink and erasing are declined. */
    var canDraw = true

    /** False once the ink limit is reached; new ink is declined. */
    var canAddInk = true

    /** True while the eraser tool is active or a held barrel button erases. */
    val isEraseModeEnabled: Boolean
        get() = tool == DrawingTool.ERASER || isBarrelErasing

    /**
     * The active tool. Switching cancels any in-flight gesture so no stroke commits under the old
     * tool. Only [PEN] draws — every other tool is its own modality with no dead ink path behind it.
     */
    var tool: DrawingTool = DrawingTool.PEN
        set(value) {
            // Re-assigning the current tool leaves any gesture in flight untouched.
            if (field == value) {
                return
            }
            field = value
            // The view's unfinished strokes are cancelled before the pointer map is cleared. A
            // later MOVE or UP of the same gesture then finds no stroke id and goes unconsumed
            // instead of reaching a cancelled stroke.
            inProgressStrokesView.cancelUnfinishedStrokes()
            strokeIdsByPointer.clear()
            if (isErasing) {
                isErasing = false
                onEraseEnd()
                onEraserExit()
            }
            abandonStyledStroke()
            cancelImageLongPress()
        }

    /** In-progress stroke ids by MotionEvent pointer id. */
    private val strokeIdsByPointer = mutableMapOf<Int, InProgressStrokeId>()

    private var isErasing = false
    private var isBarrelErasing = false

    private var predictor: MotionEventPredictor? = null

    /**
     * Accumulates points for a non-neutral stroke while it's dragging; the same buffer is reused
     * for every gesture.
     */
    private val styledPoints = PointBuffer()
    /**
     * Non-null while a styled shape owns the current gesture; handleDraw routes every later event
     * of that gesture to it.
     */
    private var styledStroke: PenStyle? = null

    /** Scratch buffer for view-to-page conversions. */
    private val scratch = FloatArray(2)

    /** Raised when the ink limit blocks a new ink stroke. */
    var onInkBlockedByLimit: (() -> Unit)? = null

    /** Raised when a stroke is started while the page is still loading. */
    var onInkBlockedByLoading: (() -> Unit)? = null

    // Long-press-on-image gesture. Tracked from the raw touches rather than a GestureDetector so a
    // second pointer going down cancels it.
    private var pendingLongPress: Runnable? = null
    private var longPressView: View? = null
    private var longPressDownX = 0f
    private var longPressDownY = 0f
    /**
     * The timeout and slop are read once, at construction.
     */
    private val longPressTimeoutMs = ViewConfiguration.getLongPressTimeout().toLong()
    private val longPressSlopPx =
        ViewConfiguration.get(inProgressStrokesView.context).scaledTouchSlop

    private fun trackImageLongPress(view: View, event: MotionEvent) {
        when (event.actionMasked) {
            // Only a non-accepted (finger) down starts the wait, so stylus input never opens an
            // image long press. Coordinates stay in view space until the timeout fires.
            MotionEvent.ACTION_DOWN -> if (tool.allowsImageLongPress && !isAccepted(event, 0)) {
                longPressDownX = event.getX(0)
                longPressDownY = event.getY(0)
                scheduleImageLongPress(view, longPressDownX, longPressDownY)
            }

            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                cancelImageLongPress()

            MotionEvent.ACTION_MOVE -> {
                val pending = pendingLongPress
                if (pending != null) {
                    val dx = event.getX(0) - longPressDownX
                    val dy = event.getY(0) - longPressDownY
                    // Slop is checked per axis, not by distance. With a slop of 8 px, a diagonal
                    // move of 7 px on each axis (about 9.9 px overall) keeps the long press
                    // pending.
                    if (abs(dx) > longPressSlopPx || abs(dy) > longPressSlopPx) {
                        // Removed here directly because the runnable was posted on this view;
                        // clearPendingLongPress then only forgets it.
                        view.removeCallbacks(pending)
                        clearPendingLongPress()
                    }
                }
            }
        }
    }

    private fun scheduleImageLongPress(view: View, viewX: Float, viewY: Float) {
        // Any earlier wait is removed first, so at most one long-press runnable is ever posted.
        cancelImageLongPress()
        val runnable = Runnable {
            // Cleared first so that, once fired, finger touches are no longer held as consumed by
            // onTouch and a later cancel has nothing to remove.
            clearPendingLongPress()
            // The down point is converted when the timeout fires, so the viewport transform at
            // that moment applies. If conversion fails, no long press is reported.
            if (viewport.toPage(viewX, viewY, scratch)) {
                imageGestures.onImageLongPress(scratch[0], scratch[1])
            }
        }
        pendingLongPress = runnable
        longPressView = view
        view.postDelayed(runnable, longPressTimeoutMs)
    }

    private fun cancelImageLongPress() {
        // Removed from the view it was posted on, which may differ from the view of the current
        // event.
        pendingLongPress?.let { longPressView?.removeCallbacks(it) }
        clearPendingLongPress()
    }

    private fun clearPendingLongPress() {
        pendingLongPress = null
        longPressView = null
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Long-press tracking sees every event first, whatever tool handles it afterwards.
        trackImageLongPress(view, event)
        val consumed = when (tool) {
            // A barrel button held while drawing starts an erase even with the PEN tool active
            DrawingTool.PEN -> handlePenTouch(view, event)
            DrawingTool.ERASER -> handleErase(event)
            // One-finger drags a selected image
            DrawingTool.IMAGE -> handleImage(event)
            DrawingTool.COPY, DrawingTool.MOVE, DrawingTool.ERASE_AREA -> handleCopy(event)
        }
        // While an image long-press is pending, a non-stylus touch stays consumed.
        if (!isAccepted(event, event.actionIndex) && pendingLongPress != null) {
            return true
        }
        return consumed
    }

    /** Draws with a pen barrel button temporarily overriding the palette tool. */
    private fun handlePenTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Barrel erasing is decided only at DOWN. The whole gesture stays in that mode even if
            // the button is released or pressed mid-stroke.
            isBarrelErasing = isErasingInput(event)
        }
        return if (isBarrelErasing) {
            handleErase(event).also {
                // Reset only after handleErase has processed the UP or CANCEL, so its end
                // callbacks still run while in erase mode.
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    isBarrelErasing = false
                }
            }
        } else {
            handleDraw(view, event)
        }
    }

    /** An eraser tool-type pointer, or a barrel button when enabled, erases. */
    private fun isErasingInput(event: MotionEvent): Boolean = event.getToolType(0) ==
        MotionEvent.TOOL_TYPE_ERASER || isBarrelEraseInput(event)

    /** Hover tracking runs for both the eraser tool and a held pen barrel button. */
    override fun onHover(view: View, event: MotionEvent): Boolean {
        val eraserTool = tool == DrawingTool.ERASER
        val barrelErase = tool == DrawingTool.PEN && isErasingInput(event)
        if (!eraserTool && !barrelErase) {
            // Hover moved off erasing input while barrel erasing was still set: leave that mode
            // and hide the ring, consuming the event.
            if (isBarrelErasing) {
                isBarrelErasing = false
                onEraserExit()
                return true
            }
            return false
        }
        // Hovering with erasing input under the PEN tool switches into barrel erasing.
        if (barrelErase) {
            isBarrelErasing = true
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_HOVER_ENTER -> {
                // Only accepted (stylus) hover moves the eraser cursor.
                if (!isAccepted(event, 0)) {
                    return false
                }
                onEraserMoved(event.getX(0), event.getY(0))
                true
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                // During an active erase the touch stream owns the eraser state.
                if (isErasing) {
                    true
                } else {
                    isBarrelErasing = false
                    onEraserExit()
                    true
                }
            }
            else -> false
        }
    }

    /**
     * Only stylus and eraser pointers are accepted; a barrel button counts as stylus input even
     * when the reported tool type differs.
     */
    private fun isAccepted(event: MotionEvent, pointerIndex: Int): Boolean {
        val toolType = event.getToolType(pointerIndex)
        // The barrel test reads the event's button state, so it applies to every pointer index
        // alike.
        return toolType == MotionEvent.TOOL_TYPE_STYLUS ||
            toolType == MotionEvent.TOOL_TYPE_ERASER ||
            isBarrelEraseInput(event)
    }

    private fun handleDraw(view: View, event: MotionEvent): Boolean {
        // Neutral pen strokes are real `ink` authoring strokes. Any other basic shape draws from
        // raw points at touch priority and is committed model side on lift. We pin the style at
        // DOWN (so the same gesture finishes the stroke its starting tool began) instead of
        // re-reading `styleProvider` on every MOVE.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val style = styleProvider()
            if (!style.isFreehandInk) {
                return handleStyledDraw(view, event, style)
            }
        } else {
            // A styled stroke keeps owning the rest of its gesture until it commits or cancels.
            styledStroke?.let { return handleStyledDraw(view, event, it) }
        }
        return handleFreehandDraw(view, event)
    }

    private fun handleFreehandDraw(view: View, event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                // Only accepted (stylus) pointers start ink.
                if (!isAccepted(event, index)) {
                    return false
                }
                // Off the page, or before the page is ready, no stroke starts.
                if (!canStartInkAt(event.getX(index), event.getY(index))) {
                    return false
                }
                // The page is still loading — tell the host and decline.
                if (!canDraw) {
                    onInkBlockedByLoading?.invoke()
                    return false
                }
                // At the ink limit — tell the host and decline.
                if (!canAddInk) {
                    onInkBlockedByLimit?.invoke()
                    return false
                }
                val pointerId = event.getPointerId(index)

                // Deliver this pointer's events unbuffered for low-latency inking.
                view.requestUnbufferedDispatch(event)

                recordForPrediction(view, event)
                // Strokes are keyed by pointer id, so several stylus pointers can each ink their
                // own stroke. The transform is copied at DOWN, so a later viewport change doesn't
                // alter a stroke already started.
                strokeIdsByPointer[pointerId] = inProgressStrokesView.startStroke(
                    event,
                    pointerId,
                    brushProvider(),
                    // Maps the event's view coordinates into page space.
                    Matrix(viewport.viewToPage),
                    Matrix(),
                )
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // A MOVE after a declined DOWN has no stroke and stays unconsumed.
                if (strokeIdsByPointer.isEmpty()) {
                    return false
                }
                recordForPrediction(view, event)
                // Prediction is skipped when disabled or when no predictor exists, for example
                // after record rejected an event.
                val predicted: MotionEvent? =
                    if (MOTION_PREDICTION_ENABLED) predictor?.predict() else null
                try {
                    val pointerCount = event.pointerCount
                    for (i in 0 until pointerCount) {
                        val pointerId = event.getPointerId(i)
                        // Pointers that never started a stroke, such as fingers, are skipped.
                        val strokeId = strokeIdsByPointer[pointerId] ?: continue
                        inProgressStrokesView.addToStroke(event, pointerId, strokeId, predicted)
                    }
                } finally {
                    // The predicted event is recycled even if addToStroke throws. A new one is
                    // obtained on every MOVE.
                    predicted?.recycle()
                }
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val pointerId = event.getPointerId(event.actionIndex)
                // A lift of a pointer that never started a stroke stays unconsumed.
                val strokeId = strokeIdsByPointer.remove(pointerId) ?: return false
                inProgressStrokesView.finishStroke(event, pointerId, strokeId)
                // The predictor is dropped once the last stroke lifts. The next stroke creates a
                // fresh one bound to its view.
                if (strokeIdsByPointer.isEmpty()) {
                    releasePredictor()
                }
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                if (strokeIdsByPointer.isEmpty()) {
                    return false
                }
                // CANCEL applies to the whole gesture, so every open stroke is cancelled, not just
                // one pointer's.
                for (strokeId in strokeIdsByPointer.values) {
                    inProgressStrokesView.cancelStroke(strokeId, event)
                }
                strokeIdsByPointer.clear()
                releasePredictor()
                true
            }

            else -> false
        }
    }

    private fun recordForPrediction(view: View, event: MotionEvent) {
        // Created lazily for the view that first records an event.
        val activePredictor = predictor ?: MotionEventPredictor.newInstance(view).also {
            predictor = it
        }
        try {
            activePredictor.record(event)
        } catch (_: IllegalArgumentException) {
            // The predictor rejected the event; drop it and create a fresh one next time.
            predictor = null
        }
    }

    private fun releasePredictor() {
        predictor = null
    }

    /**
     * Captures a non-neutral stroke from the first pointer, streaming points to [onStyledPreview]
     * and handing them to [onStyledFinished] on lift.
     */
    private fun handleStyledDraw(view: View, event: MotionEvent, style: PenStyle): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!isAccepted(event, 0)) {
                    return false
                }
                if (!canStartInkAt(event.getX(0), event.getY(0))) {
                    return false
                }
                if (!canDraw) {
                    onInkBlockedByLoading?.invoke()
                    return false
                }
                if (!canAddInk) {
                    onInkBlockedByLimit?.invoke()
                    return false
                }
                view.requestUnbufferedDispatch(event)
                styledStroke = style
                // Every callback receives this same buffer instance. Its contents are replaced at
                // the next styled DOWN and emptied on abandon.
                styledPoints.clear()
                addStyledPoint(event.getX(0), event.getY(0))
                onStyledPreview(style, styledPoints)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                if (styledStroke == null) {
                    return false
                }
                // Catch up on every coalesced point, not just the latest sample — a fast drag
                // otherwise produces a faceted polyline while the finished stroke is smooth.
                val history = event.historySize
                // Only pointer 0 is sampled; a styled shape follows a single pointer.
                for (i in 0 until history) {
                    addStyledPoint(event.getHistoricalX(0, i), event.getHistoricalY(0, i))
                }
                addStyledPoint(event.getX(0), event.getY(0))
                onStyledPreview(style, styledPoints)
                true
            }

            MotionEvent.ACTION_UP -> {
                val finishing = styledStroke ?: return false
                // The lift point is added before finishing; it may still be dropped by the spacing
                // rule.
                addStyledPoint(event.getX(0), event.getY(0))
                // Cleared before the callback, so a tool change made inside onStyledFinished finds
                // no styled stroke and doesn't also raise onStyledCancelled or clear the points
                // being handed over.
                styledStroke = null
                onStyledFinished(finishing, styledPoints)
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                if (styledStroke == null) {
                    return false
                }
                abandonStyledStroke()
                true
            }

            // A second pointer going down or up while the stylus still draws must not wipe the
            // shape under construction.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> styledStroke != null

            else -> false
        }
    }

    /**
     * Maps a view point to page units and drops points closer than
     * [MIN_STYLED_POINT_SPACING_PX] to the previous one.
     */
    private fun addStyledPoint(viewX: Float, viewY: Float) {
        if (!viewport.toPage(viewX, viewY, scratch)) {
            return
        }
        val x = scratch[0]
        val y = scratch[1]
        // The spacing is measured in view pixels and converted to page length for each point.
        val minSpacingPage = viewport.toPageLength(MIN_STYLED_POINT_SPACING_PX)
        if (styledPoints.distanceFromLast(x, y) < minSpacingPage) {
            return
        }
        styledPoints.add(x, y)
    }

    /** Ink starts only on a ready page, inside its bounds. */
    private fun canStartInkAt(viewX: Float, viewY: Float): Boolean {
        // The host's readiness hook runs before the viewport's own state and bounds are checked.
        if (!ensurePageReady()) {
            return false
        }
        if (!viewport.isReady) {
            return false
        }
        return viewport.isOnPage(viewX, viewY)
    }

    private fun abandonStyledStroke() {
        if (styledStroke == null) {
            return
        }
        styledStroke = null
        styledPoints.clear()
        onStyledCancelled()
    }

    /** Drives the erase gesture and moves/clears the on-screen eraser ring. */
    private fun handleErase(event: MotionEvent): Boolean { return when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            if (!isAccepted(event, 0)) {
                return false
            }
            // Erasing on a loading page is declined without raising onInkBlockedByLoading.
            if (!canDraw) {
                return false
            }
            // Set before the callbacks, so a hover exit arriving during them leaves the ring to
            // the touch stream.
            isErasing = true
            onEraseStart()
            // The ring moves to the press point before the first erase is reported.
            onEraserMoved(event.getX(0), event.getY(0))
            // Erase under the press point right away.
            reportErase(event.getX(0), event.getY(0))
            true
        }

        MotionEvent.ACTION_MOVE -> {
            // Ignore moves outside an active erase gesture.
            if (!isErasing) {
                return false
            }
            onEraserMoved(event.getX(0), event.getY(0))
            reportErase(event.getX(0), event.getY(0))
            true
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            if (!isErasing) return false
            isErasing = false
            onEraseEnd()
            // The pointer left still touching the page, so no hover exit follows the lift — clear
            // the ring here or it lingers at the last erase point.
            onEraserExit()
            true
        }

        else -> false
    } }

    private fun reportErase(viewX: Float, viewY: Float) {
        if (!viewport.toPage(viewX, viewY, scratch)) {
            return
        }
        onErase(scratch[0], scratch[1])
    }

    /** One-finger image drag: grab on down, follow on move, re-anchor on up. */
    private fun handleImage(event: MotionEvent): Boolean {
        // If the point can't be mapped to the page, the event is unconsumed for every action, UP
        // included.
        if (!viewport.toPage(event.getX(0), event.getY(0), scratch)) {
            return false
        }
        val pageX = scratch[0]
        val pageY = scratch[1]

        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> imageGestures.onImageDown(pageX, pageY)
            MotionEvent.ACTION_MOVE -> imageGestures.onImageMove(pageX, pageY)
            // A cancelled drag is a lift — drop at the last position rather than reverting.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                imageGestures.onImageUp()
                true
            }

            else -> false
        }
    }

    /**
     * One-finger object-tool gesture: COPY/MOVE lasso or drag a selection, while ERASE_AREA
     * erases the strokes its lasso boxes.
     */
    private fun handleCopy(event: MotionEvent): Boolean {
        val session = copyGestures.session
        if (!viewport.toPage(event.getX(0), event.getY(0), scratch)) {
            return false
        }
        val pageX = scratch[0]
        val pageY = scratch[1]

        when (event.actionMasked) {
            // A DOWN while a selection is being dragged starts the drag without the loaded-page or
            // stylus checks that a new lasso needs.
            MotionEvent.ACTION_DOWN -> if (session.phase == LassoCopySession.Phase.DRAGGING) {
                session.startDrag(pageX, pageY)
            } else {
                // A new lasso needs a loaded page and stylus input.
                if (!canDraw) {
                    return false
                }
                if (!isAccepted(event, 0)) {
                    return false
                }
                session.startLasso(pageX, pageY)
            }

            MotionEvent.ACTION_MOVE -> when (session.phase) {
                LassoCopySession.Phase.LASSOING -> session.extendLasso(pageX, pageY)
                LassoCopySession.Phase.DRAGGING -> session.dragTo(pageX, pageY)
                else -> return false
            }

            // UP returns here so onCopyStateChanged fires at most once, and only when a lasso was
            // finished.
            MotionEvent.ACTION_UP -> {
                if (session.phase == LassoCopySession.Phase.LASSOING) {
                    if (tool == DrawingTool.ERASE_AREA) {
                        // Area erase: hand the boxed strokes to the host instead of selecting them.
                        copyGestures.onAreaErased(session.takeBoxedStrokes(copyGestures.candidateStrokes()))
                    } else {
                        session.finishLasso(copyGestures.candidateStrokes())
                    }
                    copyGestures.onCopyStateChanged()
                }
                return true
            }

            // A cancel abandons the lasso.
            MotionEvent.ACTION_CANCEL -> session.abandonLasso()

            else -> return false
        }
        // DOWN, MOVE and CANCEL share this single notification.
        copyGestures.onCopyStateChanged()
        return true
    }

    /** Image gestures in page units. */
    interface ImageGestures {
        fun onImageDown(pageX: Float, pageY: Float): Boolean
        fun onImageMove(pageX: Float, pageY: Float): Boolean
        fun onImageUp()
        fun onImageLongPress(pageX: Float, pageY: Float): Boolean
    }

    /** Lasso copy, move and area-erase gestures in page units. */
    interface CopyGestures {
        val session: LassoCopySession

        /** Strokes a lasso may pick up. */
        fun candidateStrokes(): Collection<Stroke>

        /** Called with the [strokes] an area-erase lasso boxed. */
        fun onAreaErased(strokes: Set<Stroke>)

        fun onCopyStateChanged()
    }

    companion object {
        /** Feeds predicted points to in-progress ink strokes. */
        const val MOTION_PREDICTION_ENABLED = true

        /** Whether only stylus input draws. */
        const val STYLUS_ONLY: Boolean = true

        /** Whether a held pen barrel button erases regardless of the selected tool. */
        const val BARREL_BUTTON_ERASES: Boolean = false

        /** Button-state bits treated as a pen barrel button. */
        private val BARREL_BUTTONS = MotionEvent.BUTTON_SECONDARY or MotionEvent.BUTTON_TERTIARY or
            /**
             * Any one of these bits being set is enough.
             */
            MotionEvent.BUTTON_STYLUS_PRIMARY or MotionEvent.BUTTON_STYLUS_SECONDARY

        fun isBarrelEraseInput(event: MotionEvent): Boolean {
            return BARREL_BUTTON_ERASES && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS &&
                event.buttonState and BARREL_BUTTONS != 0 || event.buttonState and BARREL_BUTTONS != 0)
        }

        /** Minimum spacing between styled stroke points, in view pixels. */
        private const val MIN_STYLED_POINT_SPACING_PX = 1.5f
    }
}
