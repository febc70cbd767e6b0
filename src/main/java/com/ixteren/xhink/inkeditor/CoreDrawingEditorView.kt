package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.createBitmap
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.ink.authoring.InProgressStrokeId
import androidx.ink.authoring.InProgressStrokesFinishedListener
import androidx.ink.authoring.InProgressStrokesView
import androidx.ink.brush.Brush
import androidx.ink.brush.StockBrushes
import androidx.ink.strokes.Stroke
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButton
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Drawing editor surface: wet ink, finished strokes, lasso copy/move and image
 * placement, driven by the ink toolbar through [InkToolbarHost].
 */
class CoreDrawingEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InkToolbarHost {

    internal lateinit var viewModel: DrawingViewModel
    private var boundLifecycleOwner: LifecycleOwner? = null
    private var stateObservationJob: Job? = null
    private var inkRenderingPrewarmed = false

    var onWritingLimitReached: (() -> Unit)? = null

    var onInkBlockedByLoading: (() -> Unit)? = null

    /**
     * Tool changed inside the view (selection confirm, area erase, image tool
     * enter/exit) — the host syncs its toolbar highlight.
     */
    override var onInternalToolChanged: ((DrawingTool) -> Unit)? = null

    private lateinit var drawingArea: FrameLayout
    private lateinit var finishedStrokesView: FinishedStrokesView
    private lateinit var inProgressStrokesView: InProgressStrokesView
    private lateinit var styledPreview: StyledPreviewView
    private lateinit var lassoOverlay: LassoOverlayView
    private lateinit var imageOverlay: ImageOverlayView
    private lateinit var eraserCursor: ImageView
    private var eraserCursorSize = 0

    private val hideEraserCursor = Runnable { eraserCursor.isVisible = false }

    private lateinit var touchHandler: DrawingTouchHandler

    // Styled pen stroke state, shared by preview and commit.
    private val styledSession = StyledStrokeSession()

    private var currentBrush: Brush = Brush.createWithColorIntArgb(
        StockBrushes.pressurePen(), Color.BLACK,
        BrushSize.DEFAULT.strokeSize, 0.2f
    )
    private var currentPenStyle: PenStyle = PenStyle.DEFAULT

    private val copySession = LassoCopySession()
    private lateinit var copyCancelButton: MaterialButton
    private lateinit var copyConfirmButton: MaterialButton

    private var drawingSetup = false
    private var onDrawingChanged: ((Boolean) -> Unit)? = null

    private var lastNotifiedRevision = 0L

    private val viewport = PageViewport()
    private var lastBitmapRevision = 0L

    private var imageSession: ImageDragSession? = null

    /** Tool that was active before an image was selected (restored after deselect). */
    private var previousToolBeforeImage: DrawingTool? = null

    /** Image inserted — the host receives the element and its bytes. */
    var onImageInserted: ((ImageElement, ByteArray) -> Unit)? = null

    /** An image was committed with its final geometry. */
    var onImageCommitted: ((ImageElement) -> Unit)? = null

    /** An image was deleted. */
    var onImageDeleted: ((ImageElement) -> Unit)? = null

    /**
     * Inserts an image onto the page and selects it with the IMAGE tool. The page
     * is secured first. Returns null if the page can't be secured yet or the view
     * model doesn't insert the image; a missing [assetId] gets a random one.
     */
    fun insertImage(bytes: ByteArray, sourceWidth: Int, sourceHeight: Int, assetId: String? = null): ImageElement? {
        // Insertion needs the page size in units, which exists only once the page is secured.
        if (!ensurePageReady()) return null
        val id = assetId ?: UUID.randomUUID().toString()
        val element = viewModel.insertImage(bytes, sourceWidth, sourceHeight, id, viewport.pageWidthUnits, viewport.pageHeightUnits) ?: return null
        // The image is selected before the host hears about the insertion.
        enterImageTool(element, touchHandler.tool)
        onImageInserted?.invoke(element, bytes)
        return element
    }

    /** Inserts an image from its raw bytes, measuring its size first. */
    fun insertImage(bytes: ByteArray, assetId: String? = null): ImageElement? {
        // Bytes that can't be measured insert nothing.
        val size = ImageDecoding.measure(bytes) ?: return null
        return insertImage(bytes, size.width, size.height, assetId)
    }

    /** Whether an image drag session is active. */
    val isImageEditing: Boolean get() = imageSession != null

    /** Whether the IMAGE tool is active. */
    val isImageToolActive: Boolean get() = ::touchHandler.isInitialized && touchHandler.tool == DrawingTool.IMAGE

    /**
     * A copied or moved floating selection is in flight on screen.
     */
    fun hasFloatingSelection(): Boolean =
        ::touchHandler.isInitialized && touchHandler.tool.usesSelectionDrag &&
            copySession.selection.isNotEmpty()

    /**
     * Whether a point in this view's coordinates lies over the visible copy
     * Cancel / Confirm buttons.
     */
    fun isPointInInteractiveUi(x: Float, y: Float): Boolean =
        (copyCancelButton.visibility == VISIBLE && isPointInside(copyCancelButton, x, y)) ||
        (copyConfirmButton.visibility == VISIBLE && isPointInside(copyConfirmButton, x, y))

    /**
     * Both locations are on-screen, so the rect is in this view's coordinates. Touch coordinates
     * are truncated to whole pixels.
     */
    private fun isPointInside(view: android.view.View, rawX: Float, rawY: Float): Boolean {
        // isShown is false if any ancestor is hidden, not just this view.
        if (!view.isShown) return false
        val locView = IntArray(2); view.getLocationOnScreen(locView)
        val locThis = IntArray(2); getLocationOnScreen(locThis)
        return android.graphics.Rect(
            locView[0] - locThis[0], locView[1] - locThis[1],
            locView[0] - locThis[0] + view.width,
            locView[1] - locThis[1] + view.height
        ).contains(rawX.toInt(), rawY.toInt())
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_core_drawing_editor, this, true)
        initViews()
    }

    private fun initViews() {
        drawingArea = findViewById(R.id.drawingArea)
        finishedStrokesView = findViewById(R.id.finishedStrokesView)
        inProgressStrokesView = findViewById(R.id.inProgressStrokesView)
        styledPreview = findViewById(R.id.styledPreview)
        lassoOverlay = findViewById(R.id.lassoOverlay)
        imageOverlay = findViewById(R.id.imageOverlay)
        eraserCursor = findViewById(R.id.eraserCursor)
        copyCancelButton = findViewById(R.id.copyCancelButton)
        copyConfirmButton = findViewById(R.id.copyConfirmButton)
    }

    /**
     * Binds [vm]. Re-binding the same ViewModel and lifecycle only re-syncs the
     * viewport; anything else is a full rebind.
     */
    fun setViewModel(vm: DrawingViewModel, lifecycleOwner: LifecycleOwner) {
        // Same ViewModel and same owner means the observation job is still valid, so only page
        // geometry is re-synced.
        if (this::viewModel.isInitialized &&
            this.viewModel === vm && boundLifecycleOwner === lifecycleOwner
        ) {
            syncViewport()
            return
        }
        this.viewModel = vm
        boundLifecycleOwner = lifecycleOwner
        // Baselines are recorded so rendering the current state doesn't
        // re-fire the change listener.
        lastNotifiedRevision = vm.state.value.contentRevision
        lastBitmapRevision = vm.state.value.bitmapRevision
        // setUpDrawing creates touchHandler. It has to run before onToolSelected and renderState
        // below, which both read it, and it runs only once because it adds listeners.
        if (!drawingSetup) {
            setUpDrawing()
            drawingSetup = true
        }
        prewarmInkRendering()
        // The cursor size also sets the eraser radius through eraserRadiusPage.
        eraserCursorSize = resources.getDimensionPixelSize(R.dimen.eraser_cursor_size)
        eraserCursor.updateLayoutParams {
            width = eraserCursorSize
            height = eraserCursorSize
        }
        finishedStrokesView.bitmapProvider = vm.bitmapProvider
        // Every bind starts with the pen.
        onToolSelected(DrawingTool.PEN)
        // The current state is rendered right away rather than waiting for the first emission.
        renderState(vm.state.value)
        observeState(vm, lifecycleOwner)
    }

    /** Detaches the ViewModel and drops callbacks, in-flight ink and selections. */
    fun unbindViewModel() {
        // The collection is cancelled first so no state emission renders into the view while it is
        // being torn down.
        stateObservationJob?.cancel()
        stateObservationJob = null
        boundLifecycleOwner = null
        onDrawingChanged = null
        onWritingLimitReached = null
        onInkBlockedByLoading = null
        onImageInserted = null
        onImageCommitted = null
        onImageDeleted = null
        inProgressStrokesView.cancelUnfinishedStrokes()
        discardStyledPreview()
        // Copy selections reference the old note's strokes.
        copySession.reset()
        // Drag bounds come from the old viewport and are cleared with it.
        copySession.clearDragBounds()
        imageSession?.clearSelection()
        imageSession = null
        updateImageDraft(null)
        finishedStrokesView.viewport = null
        // The page-sized cache bitmap must not outlive the binding.
        finishedStrokesView.releaseCacheBitmap()
        lassoOverlay.viewport = null
        imageOverlay.viewport = null
        styledPreview.viewport = null
        // refreshCopyUi reads touchHandler.tool, which only exists after setUpDrawing.
        if (drawingSetup) refreshCopyUi()
        drawingArea.isEnabled = false
    }

    /**
     * Scales the drawing area around its top-left corner.
     */
    fun setDisplayScale(scaleX: Float, scaleY: Float) {
        // A zero pivot keeps the top-left corner fixed, so page coordinates only scale and never
        // shift.
        drawingArea.pivotX = 0f
        drawingArea.pivotY = 0f
        drawingArea.scaleX = scaleX
        drawingArea.scaleY = scaleY
    }

    /**
     * Records the current finished strokes into a bitmap. Returns null on failure.
     */
    suspend fun recordCanvasToBitmap(
        width: Int = 2000,
        height: Int = 2000,
        transform: Matrix? = null,
    ): Bitmap? {
        try {
            viewModel.recordCanvasToBitmap(transform, width, height)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CoreDrawingEditorView", "Failed to record canvas to bitmap", e)
            return null
        }
        try {
            // recordCanvasToBitmap delivers its result through the state. It is taken and then
            // cleared so the state doesn't keep holding the bitmap.
            val bitmap = viewModel.state.value.bitmap
            viewModel.setBitmapAsNull()
            return bitmap
        } catch (e: Exception) {
            Log.e("CoreDrawingEditorView", "Failed to record canvas to bitmap", e)
        }
        return null
    }

    /** Listener told whether the page has drawing content whenever the content revision advances. */
    fun setOnDrawingChangedListener(listener: ((Boolean) -> Unit)?) {
        onDrawingChanged = listener
    }

    /** Enables or disables drawing input. */
    fun setCanDraw(canDraw: Boolean) {
        touchHandler.canDraw = canDraw
    }

    /** Cancels the pending eraser-cursor hide and drops the image draft. */
    fun cleanup() {
        // A posted hide would otherwise still run after cleanup.
        eraserCursor.removeCallbacks(hideEraserCursor)
        imageSession = null
        updateImageDraft(null)
    }

    // ── InkToolbarHost delegation ─────────────────────────────────────

    override val currentTool: DrawingTool
        get() = touchHandler.tool

    override val drawingViewModel: DrawingViewModel
        get() = viewModel

    override fun onToolSelected(tool: DrawingTool) {
        // Leaving the IMAGE tool first commits a pending draft, so a switch never drops an image
        // edit.
        if (tool != DrawingTool.IMAGE && imageSession != null) commitImageDraftAndClear()
        touchHandler.tool = tool
        // The wet layer is only shown for the pen. Styled pens draw through styledPreview instead.
        inProgressStrokesView.isVisible = tool == DrawingTool.PEN
        discardStyledPreview()
        eraserCursor.removeCallbacks(hideEraserCursor)
        eraserCursor.isVisible = false
        copySession.reset()
        updateSelectionDragBounds()
        refreshCopyUi()
    }

    override fun onBrushChanged(colorArgb: Int, brushSize: BrushSize, penStyle: PenStyle) {
        currentPenStyle = penStyle
        // Only color and size change; the brush family and its other settings are kept.
        currentBrush = currentBrush.copyWithColorIntArgb(colorArgb, size = brushSize.strokeSize)
    }

    override fun onUndo() = viewModel.undo()

    override fun onRedo() = viewModel.redo()

    override fun onEraseAll() { viewModel.eraseWholeStrokes() }

    override fun hasStrokes(): Boolean = viewModel.hasDrawingContent()

    /**
     * The bitmap is read from the state before it is cleared, and apply returns that same bitmap,
     * so the caller still gets it after the state is nulled.
     */
    override suspend fun onExportBitmap(): Bitmap? = viewModel
        .recordCanvasToBitmap(null).let { viewModel.state.value.bitmap.apply { viewModel.setBitmapAsNull() } }

    override fun onCapturePageBitmap(): Bitmap? {
        // Bitmap creation throws on a zero width or height, so an area that isn't laid out yet
        // yields null.
        if (drawingArea.width <= 0 || drawingArea.height <= 0) return null

        val bitmap = createBitmap(drawingArea.width, drawingArea.height)
        drawingArea.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Inserts an image under a fresh asset id: one past the highest numeric id
     * among the current images (0 when there is none).
     */
    override fun onInsertImage(bytes: ByteArray): Boolean {
        if (!this::viewModel.isInitialized) return false
        // Non-numeric asset ids are skipped. For ids "0", "3" and "a" the next id is "4"; with no
        // numeric ids the max falls back to -1, so the result is "0".
        val nextAssetId = (viewModel.state.value.images.mapNotNull { it.assetId.toIntOrNull() }
            .maxOrNull() ?: -1) + 1
        return insertImage(bytes, nextAssetId.toString()) != null
    }

    // ── Drawing wiring ───────────────────────────────────────────────

    private fun setUpDrawing() {
        selectWetLayerRenderPath(inProgressStrokesView)

        inProgressStrokesView.addFinishedStrokesListener(object :
            InProgressStrokesFinishedListener {
            override fun onStrokesFinished(strokes: Map<InProgressStrokeId, Stroke>) {
                handOffStrokes(strokes)
            }
        })

        touchHandler = DrawingTouchHandler(
            inProgressStrokesView = inProgressStrokesView,
            viewport = viewport,
            ensurePageReady = ::ensurePageReady,
            brushProvider = { currentBrush },
            styleProvider = { currentPenStyle },
            onStyledPreview = ::previewStyledStroke,
            onStyledFinished = ::commitStyledStroke,
            onStyledCancelled = ::discardStyledPreview,
            
            onEraseStart = {
                viewModel.startErase()
            },
            onErase = { x, y ->
                viewModel.erase(x, y, eraserRadiusPage())
            },
            onEraseEnd = {
                viewModel.endErase()
            },
            onEraserMoved = ::moveEraserCursor,
            onEraserExit = ::scheduleEraserCursorHide,
            copyGestures = object : DrawingTouchHandler.CopyGestures {
                override val session get() = copySession
                override fun candidateStrokes() = viewModel.state.value.finishedStrokesState
                override fun onCopyStateChanged() = refreshCopyUi()
                override fun onAreaErased(strokes: Set<Stroke>) = eraseBoxedArea(strokes)
            },
            imageGestures = object : DrawingTouchHandler.ImageGestures {
                override fun onImageDown(pageX: Float, pageY: Float) = handleImageDown(pageX, pageY)
                override fun onImageMove(pageX: Float, pageY: Float) = handleImageMove(pageX, pageY)
                override fun onImageUp() { imageSession?.onUp() }
                override fun onImageLongPress(pageX: Float, pageY: Float): Boolean {
                    // Returning false leaves the gesture to the running move drag instead of
                    // picking a different image.
                    if (imageSession != null) return false // a move drag owns the gesture
                    // When images overlap, the last one in list order wins.
                    val hit = viewModel.state.value.images.lastOrNull { ImageGeometry.contains(it, pageX, pageY) }
                        ?: return false
                    enterImageTool(hit, touchHandler.tool)
                    // Grabbing at the press point lets the same gesture continue as a move drag.
                    imageSession?.grabAt(pageX, pageY)
                    return true
                }
            }
        )
        touchHandler.onInkBlockedByLimit = { onWritingLimitReached?.invoke() }
        touchHandler.onInkBlockedByLoading = { onInkBlockedByLoading?.invoke() }
        drawingArea.setOnTouchListener(touchHandler)
        // Hover events go to the touch handler as well.
        drawingArea.setOnHoverListener(touchHandler)
        // Page geometry follows every layout change.
        drawingArea.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> syncViewport() }
        // Prime the wet-ink renderer now.
        inProgressStrokesView.eagerInit()
    }

    /**
     * Below API 33 the wet layer uses the high-latency render helper.
     */
    private fun selectWetLayerRenderPath(inProgressStrokesView: InProgressStrokesView) {
        // API 33 is Android 13.
        if (Build.VERSION.SDK_INT < 33) inProgressStrokesView.useHighLatencyRenderHelper = true
    }

    /**
     * Hands finished wet strokes to the finished layer and the view model, then
     * removes them from the wet layer.
     */
    private fun handOffStrokes(strokes: Map<InProgressStrokeId, Stroke>) {
        // The finished layer and the view model get the strokes before the wet layer drops them,
        // so there is no frame in which a just-lifted stroke is drawn by neither layer.
        finishedStrokesView.addStrokes(strokes.values)
        viewModel.updateFinishedStrokesState(strokes.values.toSet())
        inProgressStrokesView.removeFinishedStrokes(strokes.keys)
    }

    /**
     * Updates the preview view with the current styled stroke. The stroke joins
     * finishedStrokesView on commit only.
     */
    internal fun previewStyledStroke(style: PenStyle, points: PointBuffer) {
        styledPreview.showPreview(styledSession, currentBrush, style, points)
    }

    /** Clears an in-flight styled stroke preview. */
    internal fun discardStyledPreview() {
        styledSession.reset()
        styledPreview.clearPreview()
    }

    /**
     * Commits a styled stroke to the finished layer and the view model.
     */
    internal fun commitStyledStroke(style: PenStyle, points: PointBuffer) {
        // The session is reset before the emptiness check, so even a stroke with no output leaves
        // no stale state behind.
        val finished = styledSession.update(currentBrush, style, points).toList()
        styledSession.reset()
        styledPreview.clearPreview()
        if (finished.isEmpty()) return
        finishedStrokesView.addStrokes(finished)
        viewModel.updateFinishedStrokesState(finished.toSet())
    }

    /** Positions the eraser cursor centered on the touch point. */
    internal fun moveEraserCursor(x: Float, y: Float) {
        // A pending hide is cancelled so a quick move after lifting keeps the cursor visible.
        eraserCursor.removeCallbacks(hideEraserCursor)
        // With a 48 px cursor the offset is 24 px on each axis, so the cursor's center sits on the
        // touch point.
        val half = eraserCursorSize / 2f
        eraserCursor.translationX = x - half
        eraserCursor.translationY = y - half
        // The cursor follows the pointer in every mode but is only shown in erase mode.
        if (touchHandler.isEraseModeEnabled) eraserCursor.isVisible = true
    }

    /** Hides the cursor after a short delay; the next move cancels the hide. */
    internal fun scheduleEraserCursorHide() {
        eraserCursor.removeCallbacks(hideEraserCursor)
        // The 80 ms delay keeps brief gaps between moves from flickering the cursor.
        eraserCursor.postDelayed(hideEraserCursor, ERASER_CURSOR_HIDE_DELAY_MS)
    }

    // ── Copy tool ──────────────────────────────────────

    /** Syncs the lasso overlay, the copy buttons and the hidden strokes with the
     *  current tool and selection. */
    private fun refreshCopyUi() {
        val tool = touchHandler.tool
        val selectionTool = tool.usesSelectionRect
        val dragTool = tool.usesSelectionDrag
        val moving = tool == DrawingTool.MOVE
        lassoOverlay.isVisible = selectionTool
        // The buttons show only for a drag tool with a non-empty selection.
        val dragging = dragTool && copySession.selection.isNotEmpty()
        copyCancelButton.isVisible = dragging
        copyConfirmButton.isVisible = dragging
        // Move hides the source strokes while dragging; copy keeps them visible.
        finishedStrokesView.setHiddenStrokes(if (moving) copySession.selection else emptySet())
        // The dragged layer is opaque (255) for a move and translucent (150 of 255) for a copy.
        lassoOverlay.dragAlpha = if (moving) 255 else 150
        // With a non-selection tool the overlay is emptied and the handles aren't positioned.
        if (!selectionTool) { lassoOverlay.clear(); return }
        if (copySession.hasSelectionRect()) {
            lassoOverlay.setSelectionRect(
                copySession.selectionLeft, copySession.selectionTop,
                copySession.selectionRight, copySession.selectionBottom
            )
        } else {
            lassoOverlay.clearSelectionRect()
        }
        lassoOverlay.setSelection(
            copySession.selection,
            copySession.offsetX, copySession.offsetY,
            copySession.layerLeft, copySession.layerTop,
            copySession.layerRight, copySession.layerBottom
        )
        if (dragging) positionCopyHandles()
    }

    /** Anchors Cancel/Confirm to the selection bounds in view coordinates. */
    private fun positionCopyHandles() {
        if (drawingArea.width == 0 || drawingArea.height == 0) return
        val fit = viewport.fit ?: return
        // The 12 view px margin matches the drag bounds kept by updateSelectionDragBounds.
        val placement = CopyHandlePlacement.place(
            PageFit.toViewX(copySession.layerLeft, fit),
            PageFit.toViewY(copySession.layerTop, fit),
            PageFit.toViewX(copySession.layerRight, fit),
            PageFit.toViewY(copySession.layerBottom, fit),
            12f,
            resources.getDimensionPixelSize(R.dimen.copy_handle_gap).toFloat(),
            resources.getDimensionPixelSize(R.dimen.copy_handle_size).toFloat(),
            drawingArea.width.toFloat(),
            drawingArea.height.toFloat()
        )
        copyCancelButton.translationX = placement.cancelX
        copyCancelButton.translationY = placement.cancelY
        copyConfirmButton.translationX = placement.confirmX
        copyConfirmButton.translationY = placement.confirmY
    }

    /**
     * Confirm: move replaces the selection with the moved copies; copy adds the
     * copies and reports the writing limit when they're refused. Both end in PEN mode.
     */
    private fun confirmSelectionDrag() {
        // Captured before onToolSelected(PEN), which resets copySession. Move needs the original
        // strokes to replace them.
        val oldSelection = copySession.selection
        val copies = copySession.buildCopies()
        if (copies.isNotEmpty()) {
            // With no copies, nothing reaches the view model, but the tool still returns to the
            // pen.
            if (touchHandler.tool == DrawingTool.MOVE) {
                viewModel.moveStrokes(oldSelection, copies)
            } else if (!viewModel.addCopiedStrokes(copies)) {
                onWritingLimitReached?.invoke()
            }
        }
        // onToolSelected doesn't notify the host, so the toolbar is told about the switch
        // explicitly.
        onToolSelected(DrawingTool.PEN)
        onInternalToolChanged?.invoke(DrawingTool.PEN)
    }

    /** Discards the floating selection. */
    private fun cancelSelectionDrag() {
        copySession.reset()
        refreshCopyUi()
    }

    /**
     * Erases the strokes captured by the area tool and returns to the pen; an
     * empty capture only refreshes the copy UI.
     */
    private fun eraseBoxedArea(selectedStrokes: Set<Stroke>) {
        if (selectedStrokes.isEmpty()) { refreshCopyUi(); return }
        viewModel.eraseStrokes(selectedStrokes)
        onToolSelected(DrawingTool.PEN)
        onInternalToolChanged?.invoke(DrawingTool.PEN)
    }

    // ── Positioning access ──────────────────────────────────────────────

    /**
     * Syncs page geometry with the drawing area's current size; the layers are
     * redrawn only when the fit changed.
     */
    private fun syncViewport() {
        if (drawingArea.width == 0 || drawingArea.height == 0) return
        // The baseline is adopted before the page spec is read on the next line, so the fit uses
        // the adopted page.
        viewModel.adoptBaselineForLegacyNote(drawingArea.width, drawingArea.height)
        val changed = viewport.update(viewModel.state.value.page, drawingArea.width, drawingArea.height)
        // Layers are rewired even when the fit is unchanged, since unbind may have set their
        // viewport to null.
        wireViewportLayers()
        if (!changed) return
        finishedStrokesView.invalidate()
        styledPreview.invalidate()
        lassoOverlay.invalidate()
        imageOverlay.invalidate()
        updateSelectionDragBounds()
        // A live selection needs its handles re-placed.
        if (copySession.selection.isNotEmpty()) refreshCopyUi()
    }

    /**
     * Wires the shared page viewport into every layer. Idempotent; called from
     * every sync path.
     */
    private fun wireViewportLayers() {
        finishedStrokesView.viewport = viewport
        lassoOverlay.viewport = viewport
        imageOverlay.viewport = viewport
        styledPreview.viewport = viewport
    }

    /**
     * Secures the page before the next stroke (called from the touch handler).
     * False = not laid out yet → caller no-ops.
     */
    internal fun ensurePageReady(): Boolean {
        // When the page is ready, the layers are only rewired.
        if (viewport.isReady) { wireViewportLayers(); return true }
        // A null spec means the area isn't laid out yet, and the caller ignores the stroke.
        val spec = viewModel.fixPageIfNeeded(
            drawingArea.width, drawingArea.height, resources.displayMetrics.density
        ) ?: return false
        viewport.update(spec, drawingArea.width, drawingArea.height)
        wireViewportLayers()
        finishedStrokesView.invalidate()
        updateSelectionDragBounds()
        // Returns the real readiness rather than true, because the update can still leave no
        // usable fit.
        return viewport.isReady
    }

    /** Keeps selection drags inside the page, 12 view px from its edges. */
    private fun updateSelectionDragBounds() {
        // Without a ready page there is no area to clamp to, so drags are unbounded.
        if (!viewport.isReady) { copySession.clearDragBounds(); return }
        // 12 view px turned into page units, so the margin keeps the same on-screen size at any
        // fit.
        val margin = viewport.toPageLength(12f)
        copySession.setDragBounds(
            margin, margin,
            viewport.pageWidthUnits - margin, viewport.pageHeightUnits - margin
        )
    }

    /** Eraser radius in page units: half the cursor size. */
    private fun eraserRadiusPage(): Float = viewport.toPageLength(eraserCursorSize / 2f)

    // ── Image tool ──────

    /** Enters the IMAGE tool with [image] selected. */
    private fun enterImageTool(image: ImageElement, fromTool: DrawingTool) {
        // An existing session is reused, so re-entering from a long press keeps its state.
        if (imageSession == null) imageSession = ImageDragSession()
        imageSession?.select(image)
        // The tool active before any image session stays the one to come back to.
        previousToolBeforeImage = if (fromTool == DrawingTool.IMAGE) previousToolBeforeImage ?: DrawingTool.PEN else fromTool
        touchHandler.tool = DrawingTool.IMAGE
        updateImageDraft(image)
        // Keep ancestors from stealing the move drag mid-gesture.
        parent?.requestDisallowInterceptTouchEvent(true)
        onInternalToolChanged?.invoke(DrawingTool.IMAGE)
    }

    /** Leave the IMAGE tool — restore the previously active tool. */
    private fun exitImageTool() {
        // If no previous tool was recorded, the editor falls back to the pen.
        val restore = previousToolBeforeImage ?: DrawingTool.PEN
        previousToolBeforeImage = null
        imageSession = null
        updateImageDraft(null)
        parent?.requestDisallowInterceptTouchEvent(false)
        onToolSelected(restore)
        onInternalToolChanged?.invoke(restore)
    }

    /** Commits the pending image draft when switching out of the IMAGE tool. */
    private fun commitImageDraftAndClear() {
        // The host hears about the final geometry before the view model stores it.
        imageSession?.draft?.let { onImageCommitted?.invoke(it); viewModel.commitImage(it) }
        previousToolBeforeImage = null
        imageSession = null
        updateImageDraft(null)
        parent?.requestDisallowInterceptTouchEvent(false)
    }

    private fun confirmSelectedImage() {
        val draft = imageSession?.draft ?: return
        onImageCommitted?.invoke(draft)
        viewModel.commitImage(draft)
        exitImageTool()
    }

    private fun deleteSelectedImage() {
        val draft = imageSession?.draft ?: return
        // Deleting needs both a draft and a selected id; if either is missing nothing happens.
        val id = imageSession?.selectedId ?: return
            onImageDeleted?.invoke(draft)
        viewModel.deleteImage(id)
        exitImageTool()
    }

    /** Image-tool pointer DOWN. False when nothing was hit; the session is then dropped. */
    private fun handleImageDown(pageX: Float, pageY: Float): Boolean {
        val session = imageSession ?: ImageDragSession().also { imageSession = it }
        val imagesNow = viewModel.state.value.images
        // The handle hit radius is in view pixels and is converted so hits match the drawn handles
        // at any scale.
        return when (session.onDown(imagesNow, pageX, pageY, viewport.toPageLength(imageOverlay.getHandleRadiusPx()))) {
            ImageDragSession.Down.DELETE_REQUESTED -> { deleteSelectedImage(); true }
            ImageDragSession.Down.CONFIRM_REQUESTED -> { confirmSelectedImage(); true }
            ImageDragSession.Down.GRABBED, ImageDragSession.Down.SELECTED, ImageDragSession.Down.IGNORED -> { updateImageDraft(session.draft); true }
            // Nothing was hit: the session is dropped and false is returned.
            ImageDragSession.Down.NOTHING -> { imageSession = null; false }
        }
    }

    /** Image-tool pointer MOVE: drags the draft within the page. */
    private fun handleImageMove(pageX: Float, pageY: Float): Boolean {
        val session = imageSession ?: return false
        // A null from onMove means no drag is in progress, so nothing is updated.
        val dragged = session.onMove(pageX, pageY, viewport.pageWidthUnits, viewport.pageHeightUnits)
            ?: return false
        updateImageDraft(dragged)
        return true
    }

    private fun updateImageDraft(draft: ImageElement?) {
        finishedStrokesView.setDraftImage(draft)
        imageOverlay.setSelection(draft)
    }

    // ── State observation ───────────────────────────────────────────────

    private fun observeState(
        viewModel: DrawingViewModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // A previous collection is cancelled so two jobs never render into the same view.
        stateObservationJob?.cancel()
        stateObservationJob = lifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so each restart renders the
            // current state again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> renderState(state) }
            }
        }
    }

    private fun prewarmInkRendering() {
        // setUpDrawing also calls eagerInit directly; this flag only keeps later binds and renders
        // from repeating it.
        if (inkRenderingPrewarmed) return
        inkRenderingPrewarmed = true
        inProgressStrokesView.eagerInit()
    }

    internal fun renderState(state: DrawingState) {
        finishedStrokesView.setStrokes(state.finishedStrokesState)
        finishedStrokesView.setImages(state.images)

        // Drawing needs a loaded note with no load error. Adding ink also needs the writing limit
        // not to be reached, so erase and selection still work at the limit.
        drawingArea.isEnabled = state.isLoaded && state.loadError == null
        touchHandler.canDraw = state.isLoaded && state.loadError == null
        touchHandler.canAddInk = (
            state.isLoaded && state.loadError == null && !state.isAtWritingLimit
        )
        // This runs at most once through the flag in prewarmInkRendering.
        if (touchHandler.canDraw) prewarmInkRendering()

        // Page spec changed: re-sync the viewport.
        if (state.page != viewport.spec) syncViewport()

        // A new bitmap only needs a redraw.
        if (state.bitmapRevision > lastBitmapRevision) {
            lastBitmapRevision = state.bitmapRevision
            finishedStrokesView.invalidate()
        }
        if (state.contentRevision > lastNotifiedRevision) {
            lastNotifiedRevision = state.contentRevision
            // The listener gets a fresh hasDrawingContent answer, not the revision number.
            onDrawingChanged?.invoke(viewModel.hasDrawingContent())
        }
    }

    /** Wires the copy Cancel / Confirm buttons. */
    fun wireCopyButtons() {
        // Until this is called the copy buttons have no click listeners.
        copyCancelButton.setOnClickListener { cancelSelectionDrag() }
        copyConfirmButton.setOnClickListener { confirmSelectionDrag() }
    }

    companion object {
        private const val ERASER_CURSOR_HIDE_DELAY_MS = 80L
    }

}
