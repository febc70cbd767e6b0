/*
 * Hosts an ink drawing page inside a frame: a settled layer of finished strokes and images, a wet
 * layer for strokes being drawn, a preview layer for styled strokes, and overlays for lasso
 * selections, image handles and an eraser cursor, with a floating toolbar and popups to pick a
 * tool, color, size and pen style. Touches go to a DrawingTouchHandler, which calls back into this
 * view to preview, commit or erase ink, drive copy, move and area-erase selections, and open an
 * image session. Edits go to a DrawingViewModel, and every state it emits is drawn again by
 * renderState. setViewModel must run before any touch or toolbar tap, since it builds the touch
 * handler, the toolbar and the brush once and then starts observing state. All layers share one
 * PageViewport, so page units map to view pixels the same way on every layer.
 */
package com.ixteren.xhink.inkeditor

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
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
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Drawing surface with its toolbar, brush settings, selection tools and undo/redo. */
class DrawingEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setViewModel and never cleared; currentViewModelOrNull guards the callbacks that may
     * run before it is set.
     */
    internal lateinit var viewModel: DrawingViewModel
    /**
     * Together with viewModel, lets setViewModel spot a rebind of the same pair; unbindViewModel
     * clears it so the next bind does the full setup.
     */
    private var boundLifecycleOwner: LifecycleOwner? = null
    /**
     * Held so a new binding or unbindViewModel can cancel the previous state collection.
     */
    private var stateObservationJob: Job? = null
    private var bitmapDialog: AlertDialog? = null
    /**
     * These flags make the drawing setup, toolbar and brush setup run once per view instance,
     * however many times the view is bound.
     */
    private var drawingSetup = false
    private var toolbarSetup = false
    private var brushSetup = false
    /**
     * Last contentRevision reported through onDrawingChanged; only a larger revision fires the
     * listener again.
     */
    private var lastNotifiedRevision = 0L
    /**
     * Last bitmapRevision that forced a redraw of the settled layer.
     */
    private var lastBitmapRevision = 0L
    /**
     * Keeps the wet layer's eagerInit from being asked for again once it has been requested.
     */
    private var inkRenderingPrewarmed = false

    private lateinit var touchHandler: DrawingTouchHandler
    private lateinit var drawingArea: FrameLayout
    private lateinit var finishedStrokesView: FinishedStrokesView
    private lateinit var inProgressStrokesView: InProgressStrokesView
    private lateinit var styledPreview: StyledPreviewView
    private lateinit var lassoOverlay: LassoOverlayView
    private lateinit var imageOverlay: ImageOverlayView

    /** Builds the in-progress styled stroke. */
    private val styledSession = StyledStrokeSession()
    /**
     * Translated so that its center follows the eraser point; its size comes from the
     * eraser_cursor_size dimension.
     */
    private lateinit var eraserCursor: ImageView
    private lateinit var copyCancelButton: MaterialButton
    private lateinit var copyConfirmButton: MaterialButton
    private lateinit var toolbarScroll: HorizontalScrollView
    private lateinit var drawButton: MaterialButton
    private lateinit var erasePartiallyButton: MaterialButton
    private lateinit var copyButton: MaterialButton
    private lateinit var moveButton: MaterialButton
    private lateinit var eraseAreaButton: MaterialButton
    private lateinit var createBitmapButton: MaterialButton
    private lateinit var undoButton: MaterialButton
    private lateinit var redoButton: MaterialButton
    private lateinit var brushStatus: BrushStatusView

    /**
     * The selected brush settings; currentBrush reads color and size, the touch handler reads the
     * pen style.
     */
    private var selectedColorArgb: Int = Color.BLACK
    private var selectedBrushSize: BrushSize = BrushSize.DEFAULT
    private var selectedPenStyle: PenStyle = PenStyle.DEFAULT

    /**
     * Each popup option paired with the value it stands for, so the refresh methods can mark the
     * selected one; they are cleared when the brush popup closes.
     */
    private val swatches = mutableListOf<Pair<ImageView, Int>>()
    private val sizeOptions = mutableListOf<Pair<ImageView, BrushSize>>()
    private val styleOptions = mutableListOf<Pair<ImageView, PenStyle>>()
    /**
     * The popup now open; creating a new one dismisses the old one first.
     */
    private var toolPopup: PopupWindow? = null

    /**
     * Diameter in pixels, read in setViewModel; half of it is the eraser radius.
     */
    private var eraserCursorSize = 0
    /**
     * Posted with a delay after erasing stops; moving the cursor cancels it first.
     */
    private val hideEraserCursor = Runnable { eraserCursor.visibility = View.GONE }

    /** Page placement shared by all drawn layers. */
    private val viewport = PageViewport()

    init {
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // frame before initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_drawing_editor, this, true)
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
        toolbarScroll = findViewById(R.id.toolbarScroll)
        drawButton = findViewById(R.id.drawButton)
        erasePartiallyButton = findViewById(R.id.erasePartiallyButton)
        copyButton = findViewById(R.id.copyButton)
        moveButton = findViewById(R.id.moveButton)
        eraseAreaButton = findViewById(R.id.eraseAreaButton)
        createBitmapButton = findViewById(R.id.createBitmapButton)
        undoButton = findViewById(R.id.undoButton)
        redoButton = findViewById(R.id.redoButton)
        brushStatus = findViewById(R.id.brushStatus)
    }

    /** Binds the editor to a view model; rebinding the same pair only re-syncs the viewport. */
    fun setViewModel(vm: DrawingViewModel, lifecycleOwner: LifecycleOwner) {
        // Same view model and owner: only the viewport is refreshed, and the observation job, tool
        // and listeners stay as they are.
        if (::viewModel.isInitialized && viewModel === vm && boundLifecycleOwner === lifecycleOwner) {
            syncViewport()
            return
        }

        viewModel = vm
        boundLifecycleOwner = lifecycleOwner
        // Starting both revisions at the current state keeps the first renderState from firing
        // onDrawingChanged or a redraw for content that was already there.
        lastNotifiedRevision = vm.state.value.contentRevision
        lastBitmapRevision = vm.state.value.bitmapRevision

        // setUpDrawing builds touchHandler, which the toolbar and setTool use, so it has to run
        // before setUpToolbar.
        if (!drawingSetup) {
            setUpDrawing()
            drawingSetup = true
        }
        if (!inkRenderingPrewarmed) {
            inkRenderingPrewarmed = true
            inProgressStrokesView.eagerInit()
        }
        if (!toolbarSetup) {
            setUpToolbar()
            toolbarSetup = true
        }
        if (!brushSetup) {
            setUpInitialBrush()
            brushSetup = true
        }

        // The cursor size is read again on every bind and applied to the cursor view's layout
        // params.
        eraserCursorSize = resources.getDimensionPixelSize(R.dimen.eraser_cursor_size)
        eraserCursor.layoutParams = eraserCursor.layoutParams.apply {
            width = eraserCursorSize
            height = eraserCursorSize
        }

        // Hands the view model's bitmap provider to the settled layer.
        finishedStrokesView.bitmapProvider = vm.bitmapProvider
        // A fresh binding always starts on the pen, which also commits any open image draft and
        // clears the copy state.
        setTool(DrawingTool.PEN)
        // Draws the current state at once instead of waiting for the first collection in
        // observeState.
        renderState(vm, vm.state.value)
        observeState(vm, lifecycleOwner)
    }

    /** Called when the note content changes, with whether the note has drawing content. */
    fun setOnDrawingChangedListener(listener: ((Boolean) -> Unit)?) {
        // Also cleared by unbindViewModel, so it must be set again after each bind.
        onDrawingChanged = listener
    }

    private var onDrawingChanged: ((Boolean) -> Unit)? = null

    /**
     * Inserts an image on the page, selects it with the Image tool and reports
     * it through [onImageInserted]. Returns null when no page is ready or the
     * view model does not place the image.
     */
    fun insertImage(
        bytes: ByteArray,
        sourceWidth: Int,
        sourceHeight: Int,
        assetId: String? = null,
    ): ImageElement? {
        // With no page placed, the image could not be positioned in page units, so nothing is
        // inserted.
        if (!ensurePageReady()) return null
        // A null assetId gets a random UUID string as the element id.
        val id = assetId ?: UUID.randomUUID().toString()
        val element = viewModel.insertImage(
            bytes, sourceWidth, sourceHeight, id,
            viewport.pageWidthUnits, viewport.pageHeightUnits,
        ) ?: return null
        // Whatever tool was active is kept as the one to come back to when the image session ends;
        // from the Image tool itself, that is the tool before it.
        enterImageTool(element, touchHandler.tool)
        // Called only after the view model has placed the element, with the same bytes that were
        // passed in.
        onImageInserted?.invoke(element, bytes)
        return element
    }

    /** Convenience overload that measures the image size itself. */
    fun insertImage(bytes: ByteArray, assetId: String? = null): ImageElement? {
        // An image whose size cannot be measured is rejected before any page setup.
        val size = ImageDecoding.measure(bytes) ?: return null
        return insertImage(bytes, size.width, size.height, assetId)
    }

    /** Callbacks for image insertions, commits and deletions, and for the writing limit. */
    var onImageInserted: ((ImageElement, ByteArray) -> Unit)? = null
    /**
     * Called with the image draft before the view model commits or deletes it.
     */
    var onImageCommitted: ((ImageElement) -> Unit)? = null
    var onImageDeleted: ((ImageElement) -> Unit)? = null
    /**
     * Called when ink is blocked by the writing limit or when adding copied strokes is refused.
     */
    var onWritingLimitReached: (() -> Unit)? = null

    /** Open image selection while the Image tool is active. */
    private var imageSession: ImageDragSession? = null
    /**
     * The tool to restore when the image session ends; PEN is used when none was recorded.
     */
    private var previousToolBeforeImage: DrawingTool? = null

    /**
     * True when the toolbar or a visible copy handle sits at this
     * root-relative point.
     */
    fun isPointInInteractiveUi(x: Float, y: Float): Boolean {
        // The copy handles count only while visible; the toolbar counts whenever it is shown.
        if (isPointInside(toolbarScroll, x, y)) return true
        if (copyCancelButton.visibility == View.VISIBLE && isPointInside(copyCancelButton, x, y)) return true
        if (copyConfirmButton.visibility == View.VISIBLE && isPointInside(copyConfirmButton, x, y)) return true
        return false
    }

    private fun isPointInside(view: View, x: Float, y: Float): Boolean {
        // isShown also fails when an ancestor is hidden, so a view under a hidden parent never
        // claims the point.
        if (!view.isShown) return false

        val viewLocation = IntArray(2)
        val rootLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)
        getLocationOnScreen(rootLocation)

        // Screen positions are turned into positions relative to this view; with this view at (0,
        // 100) and a 40×40 view at (20, 150), the bounds are (20, 50, 60, 90).
        val left = viewLocation[0] - rootLocation[0]
        val top = viewLocation[1] - rootLocation[1]
        val bounds = Rect(
            left,
            top,
            left + view.width,
            top + view.height,
        )
        // The coordinates are truncated to Int, and Rect.contains leaves out the right and bottom
        // edges.
        return bounds.contains(x.toInt(), y.toInt())
    }

    /** Stops observing and releases callbacks when the note is no longer visible. */
    fun unbindViewModel() {
        // Stopping collection first keeps renderState from running against layers that are being
        // detached below.
        stateObservationJob?.cancel()
        stateObservationJob = null
        boundLifecycleOwner = null
        onDrawingChanged = null
        onImageInserted = null
        onImageCommitted = null
        onImageDeleted = null
        onWritingLimitReached = null
        // Strokes still being drawn are dropped, not handed to the settled layer.
        inProgressStrokesView.cancelUnfinishedStrokes()
        discardStyledPreview()
        // reset and clearDragBounds wipe both the selection and the page bounds it was clamped to.
        copySession.reset()
        copySession.clearDragBounds()
        imageSession?.clearSelection()
        imageSession = null
        updateImageDraft(null)
        // Setting each layer's viewport to null detaches it; syncViewport or ensurePageReady
        // attach them again on the next bind.
        finishedStrokesView.viewport = null
        finishedStrokesView.releaseCacheBitmap()
        lassoOverlay.viewport = null
        imageOverlay.viewport = null
        styledPreview.viewport = null
        // refreshCopyUi reads touchHandler, which exists only once setUpDrawing has run.
        if (drawingSetup) refreshCopyUi()
        // Disables the drawing area until renderState enables it again.
        drawingArea.isEnabled = false
    }

    /** Scales the drawing area about its top-left corner for display. */
    fun setDisplayScale(scaleX: Float, scaleY: Float) {
        // A pivot of (0, 0) keeps the top-left corner in place while scaling, so scaled content
        // grows right and down.
        drawingArea.pivotX = 0f
        drawingArea.pivotY = 0f
        drawingArea.scaleX = scaleX
        drawingArea.scaleY = scaleY
    }

    /** Keeps the floating panel clear of system bars and a device camera cutout. */
    fun applyWindowInsets(insets: WindowInsetsCompat) {
        val panelMargin = resources.getDimensionPixelSize(R.dimen.floating_toolbar_margin)
        val systemInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
        )
        // In RTL the trailing side is the left, so the left inset is used for the end margin.
        val layoutIsRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        (toolbarScroll.layoutParams as MarginLayoutParams).apply {
            topMargin = systemInsets.top + panelMargin
            // The end margin clears the inset on the toolbar's trailing side.
            marginEnd = (if (layoutIsRtl) systemInsets.left else systemInsets.right) +
                panelMargin
            // Assigning the layout params back makes the new margins take effect.
            toolbarScroll.layoutParams = this
        }
    }

    private fun setUpDrawing() {
        // Has to run before the wet layer is first initialised below.
        selectWetLayerRenderPath(inProgressStrokesView)

        // Finished wet strokes are handed over to the settled layer.
        inProgressStrokesView.addFinishedStrokesListener(
            object : InProgressStrokesFinishedListener {
                override fun onStrokesFinished(strokes: Map<InProgressStrokeId, Stroke>) {
                    // Called by the wet layer for each batch of finished strokes.
                    handOffStrokes(strokes)
                }
            },
        )

        // The touch handler gets the viewport and callbacks into this view and never holds it
        // directly; the erase callbacks do nothing while no view model is bound.
        touchHandler = DrawingTouchHandler(
            inProgressStrokesView,
            viewport,
            ::ensurePageReady,
            ::currentBrush,
            { selectedPenStyle },
            ::previewStyledStroke,
            ::commitStyledStroke,
            ::discardStyledPreview,
            {
                // Erase callbacks pass the eraser radius in page units, so erasing covers the same
                // page area at any display scale.
                currentViewModelOrNull()?.startErase()
            },
            { x, y ->
                currentViewModelOrNull()?.erase(x, y, eraserRadiusPage())
            },
            {
                currentViewModelOrNull()?.endErase()
            },
            ::moveEraserCursor,
            ::scheduleEraserCursorHide,
            object : DrawingTouchHandler.CopyGestures {
                // The handler works on the same LassoCopySession that refreshCopyUi draws.
                override val session = copySession
                // Candidates are all finished strokes in the current state, or none when no view
                // model is bound.
                override fun candidateStrokes() =
                    currentViewModelOrNull()?.state?.value?.finishedStrokesState.orEmpty()
                override fun onCopyStateChanged() = refreshCopyUi()
                override fun onAreaErased(strokes: Set<Stroke>) = eraseBoxedArea(strokes)
            },
            object : DrawingTouchHandler.ImageGestures {
                // Both return whether the touch was consumed; returning false lets the handler
                // treat the touch as unrelated to images.
                override fun onImageDown(pageX: Float, pageY: Float) =
                    handleImageDown(pageX, pageY)

                override fun onImageMove(pageX: Float, pageY: Float) =
                    handleImageMove(pageX, pageY)

                override fun onImageUp() {
                    imageSession?.onUp()
                }

                // Returning true means the long press opened an image and grabbed it, so dragging
                // can follow at once.
                override fun onImageLongPress(pageX: Float, pageY: Float): Boolean {
                    // An open image session keeps the long press for itself.
                    if (imageSession != null) return false
                    // Picks the last image in the list that contains the point.
                    val hit = viewModel.state.value.images.lastOrNull {
                        ImageGeometry.contains(it, pageX, pageY)
                    } ?: return false
                    // The tool active before the long press is kept for when the session ends.
                    enterImageTool(hit, touchHandler.tool)
                    imageSession?.grabAt(pageX, pageY)
                    return true
                }
            },
        )
        // Touches refused by the writing limit reach the host through onWritingLimitReached.
        touchHandler.onInkBlockedByLimit = { onWritingLimitReached?.invoke() }
        drawingArea.setOnTouchListener(touchHandler)
        drawingArea.setOnHoverListener(touchHandler)
        // Every layout change refits the viewport, so a resize or the first layout places the
        // page.
        drawingArea.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> syncViewport() }

        // Initialize the wet layer before the first stroke arrives.
        inProgressStrokesView.eagerInit()
    }

    /** Before API 33 the wet layer uses the high-latency render helper. */
    private fun selectWetLayerRenderPath(inProgressStrokesView: InProgressStrokesView) {
        // Applies only on API levels below 33 (TIRAMISU); newer levels keep the default render
        // path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            inProgressStrokesView.setUseHighLatencyRenderHelper(true)
        }
    }

    /**
     * Hands a batch of just-finished wet strokes to the settled layer: they are
     * added to [FinishedStrokesView] and the view model before the wet layer
     * removes them.
     */
    private fun handOffStrokes(strokes: Map<InProgressStrokeId, Stroke>) {
        // Strokes are added to the settled layer and the view model before the wet layer drops
        // them, so they stay drawn the whole time.
        finishedStrokesView.addStrokes(strokes.values)
        // Only the strokes in this batch are passed on, as a set.
        viewModel.updateFinishedStrokesState(strokes.values.toSet())
        inProgressStrokesView.removeFinishedStrokes(strokes.keys)
    }

    /** Base brush; [currentBrush] copies it with the selected color and size. */
    private val defaultBrush: Brush = Brush.createWithColorIntArgb(
        family = StockBrushes.pressurePen(),
        colorIntArgb = Color.BLACK,
        size = BrushSize.DEFAULT.strokeSize,
        epsilon = 0.2f,
    )

    /** The default brush with the selected color and size. */
    internal fun currentBrush(): Brush = defaultBrush.copyWithColorIntArgb(
        colorIntArgb = selectedColorArgb,
        size = selectedBrushSize.strokeSize,
    )

    /** Shows the in-progress styled stroke on the preview layer. */
    internal fun previewStyledStroke(style: PenStyle, points: PointBuffer) {
        styledPreview.showPreview(styledSession, currentBrush(), style, points)
    }

    /** Builds the finished styled strokes, stores them and clears the preview layer. */
    internal fun commitStyledStroke(style: PenStyle, points: PointBuffer) {
        // The session builds the final strokes from all points; reset and clearPreview come before
        // the empty check so a stroke that yields nothing still leaves no preview.
        val finished = styledSession.update(currentBrush(), style, points).toList()
        styledSession.reset()
        styledPreview.clearPreview()
        // Nothing to commit.
        if (finished.isEmpty()) return
        // Styled strokes skip the wet layer and go straight to the settled layer and the view
        // model, as handOffStrokes does for plain strokes.
        finishedStrokesView.addStrokes(finished)
        viewModel.updateFinishedStrokesState(finished.toSet())
    }

    /** Aborts an in-progress styled stroke. */
    internal fun discardStyledPreview() {
        // Called on tool changes and unbinding, so a half-drawn styled stroke is never committed
        // afterwards.
        styledSession.reset()
        styledPreview.clearPreview()
    }

    /**
     * Holds the lasso rectangle, the selected strokes, their drag offset and the page bounds for
     * dragging.
     */
    private val copySession = LassoCopySession()

    private fun setUpToolbar() {
        // A second tap on the active pen opens the brush settings instead of just keeping the
        // tool.
        drawButton.setOnClickListener {
            val alreadyPen = touchHandler.tool == DrawingTool.PEN
            setTool(DrawingTool.PEN)
            if (alreadyPen) showBrushSettingsPopup(it)
        }
        // Same pattern: a second tap on the active eraser opens its settings popup.
        erasePartiallyButton.setOnClickListener {
            val alreadyEraser = touchHandler.tool == DrawingTool.ERASER
            setTool(DrawingTool.ERASER)
            if (alreadyEraser) showEraserSettingsPopup(it)
        }
        copyButton.setOnClickListener { setTool(DrawingTool.COPY) }
        moveButton.setOnClickListener { setTool(DrawingTool.MOVE) }
        eraseAreaButton.setOnClickListener { setTool(DrawingTool.ERASE_AREA) }
        copyCancelButton.setOnClickListener { cancelSelectionDrag() }
        copyConfirmButton.setOnClickListener { confirmSelectionDrag() }

        undoButton.setOnClickListener {
            viewModel.undo()
        }
        redoButton.setOnClickListener {
            viewModel.redo()
        }
        createBitmapButton.setOnClickListener {
            // With no drawing content the bitmap button does nothing.
            if (!viewModel.hasDrawingContent()) return@setOnClickListener
            (context as? LifecycleOwner)?.lifecycleScope?.launch {
                showBitmapDialog(recordCanvasToBitmap())
            }
        }

        // Marks the pen button as selected right after the listeners are set.
        setTool(DrawingTool.PEN)
    }

    private fun setTool(tool: DrawingTool) {
        // Leaving the Image tool commits the open image draft.
        if (tool != DrawingTool.IMAGE && imageSession != null) commitImageDraftAndClear()

        // The wet layer is shown only for the pen; the other tools draw through overlays or the
        // styled preview.
        touchHandler.tool = tool
        inProgressStrokesView.visibility =
            if (tool == DrawingTool.PEN) View.VISIBLE else View.GONE
        // A styled stroke must never commit after the pen stops being active.
        discardStyledPreview()
        // Any pending hide is dropped and the cursor is hidden at once.
        eraserCursor.removeCallbacks(hideEraserCursor)
        eraserCursor.visibility = View.GONE
        // Every tool change drops the current selection, then recomputes drag bounds and redraws
        // the copy overlay.
        copySession.reset()
        updateSelectionDragBounds()
        refreshCopyUi()

        // The image tool has no button, so while it is active none of these is selected.
        drawButton.isSelected = tool == DrawingTool.PEN
        erasePartiallyButton.isSelected = tool == DrawingTool.ERASER
        copyButton.isSelected = tool == DrawingTool.COPY
        moveButton.isSelected = tool == DrawingTool.MOVE
        eraseAreaButton.isSelected = tool == DrawingTool.ERASE_AREA
    }

    private fun refreshCopyUi() {
        val tool = touchHandler.tool
        // usesSelectionRect decides whether the lasso overlay shows at all; usesSelectionDrag
        // decides whether a selection can carry confirm and cancel handles.
        val showsArea = tool.usesSelectionRect
        val showsStrokes = tool.usesSelectionDrag
        val isMove = tool == DrawingTool.MOVE

        lassoOverlay.visibility = if (showsArea) View.VISIBLE else View.GONE
        // Confirm/cancel only exist once strokes are actually selected.
        val showsConfirm = showsStrokes && copySession.selection.isNotEmpty()
        copyCancelButton.visibility = if (showsConfirm) View.VISIBLE else View.GONE
        copyConfirmButton.visibility = if (showsConfirm) View.VISIBLE else View.GONE
        // Move lifts the strokes off the base layer; Copy leaves the source in
        // place and shows the duplicate floating.
        finishedStrokesView.setHiddenStrokes(
            if (isMove) copySession.selection else emptySet(),
        )
        // Dragged strokes are fully opaque in Move and drawn at 150 of 255 in Copy, so the copy
        // reads as a floating duplicate.
        lassoOverlay.dragAlpha = if (isMove) 255 else 150
        // A tool without a selection area clears the overlay and skips the rest.
        if (!showsArea) {
            lassoOverlay.clear()
            return
        }
        // The selection rectangle is drawn only while the session has one.
        if (copySession.hasSelectionRect()) {
            lassoOverlay.setSelectionRect(
                copySession.selectionLeft,
                copySession.selectionTop,
                copySession.selectionRight,
                copySession.selectionBottom,
            )
        } else {
            lassoOverlay.clearSelectionRect()
        }
        // The selection is drawn with its drag offset and the layer bounds from the session.
        lassoOverlay.setSelection(
            copySession.selection,
            copySession.offsetX,
            copySession.offsetY,
            copySession.layerLeft,
            copySession.layerTop,
            copySession.layerRight,
            copySession.layerBottom,
        )
        // Handles are placed only while they are visible.
        if (showsConfirm) positionCopyHandles()
    }

    private fun positionCopyHandles() {
        // Before the first layout, or with no page fit, there is nothing to place the handles
        // against.
        if (drawingArea.width == 0 || drawingArea.height == 0) return
        val fit = viewport.fit ?: return
        // The selection bounds are kept in page units and turned into view pixels with the current
        // fit.
        val left = PageFit.toViewX(copySession.layerLeft, fit)
        val top = PageFit.toViewY(copySession.layerTop, fit)
        val right = PageFit.toViewX(copySession.layerRight, fit)
        val bottom = PageFit.toViewY(copySession.layerBottom, fit)
        // Given the selection box in view pixels, a 12px spacing value, the gap and handle size
        // dimensions and the drawing area size, CopyHandlePlacement returns where each handle
        // goes.
        val placement = CopyHandlePlacement.place(
            left,
            top,
            right,
            bottom,
            12f,
            resources.getDimensionPixelSize(R.dimen.copy_handle_gap).toFloat(),
            resources.getDimensionPixelSize(R.dimen.copy_handle_size).toFloat(),
            drawingArea.width.toFloat(),
            drawingArea.height.toFloat(),
        )

        // Handles are placed by translation, so the layout stays unchanged.
        copyCancelButton.translationX = placement.cancelX
        copyCancelButton.translationY = placement.cancelY
        copyConfirmButton.translationX = placement.confirmX
        copyConfirmButton.translationY = placement.confirmY
    }

    private fun confirmSelectionDrag() {
        // The selection is read before buildCopies so Move can name the strokes it replaces.
        val original = copySession.selection
        val copies = copySession.buildCopies()
        if (copies.isNotEmpty()) {
            if (touchHandler.tool == DrawingTool.MOVE) {
                // Move replaces the originals with the copies in one call.
                viewModel.moveStrokes(original, copies)
            } else if (!viewModel.addCopiedStrokes(copies)) {
                onWritingLimitReached?.invoke()
            }
        }
        // Confirming always ends on the pen, and setTool clears the selection.
        setTool(DrawingTool.PEN)
    }

    private fun cancelSelectionDrag() {
        // Cancel drops the selection but keeps the current tool, so another area can be selected
        // at once.
        copySession.reset()
        refreshCopyUi()
    }

    /** Erases the strokes boxed by the Erase Area tool. */
    private fun eraseBoxedArea(boxed: Set<Stroke>) {
        // An empty box erases nothing and keeps the tool, only redrawing the overlay.
        if (boxed.isEmpty()) {
            refreshCopyUi()
            return
        }
        viewModel.eraseStrokes(boxed)
        // After erasing, the editor goes back to the pen.
        setTool(DrawingTool.PEN)
    }

    private fun syncViewport() {
        val width = drawingArea.width
        val height = drawingArea.height
        // A zero size, before layout or when collapsed, cannot hold a page.
        if (width <= 0 || height <= 0) return

        val vm = currentViewModelOrNull() ?: return
        // Called with the drawing area size before the page is read, so that a page it sets is
        // used in the fit below.
        vm.adoptBaselineForLegacyNote(width, height)

        // update returns whether the fit changed; the layers are wired either way, which
        // reattaches them after an unbind even when nothing moved.
        val updated = viewport.update(vm.state.value.page, width, height)
        wireViewportLayers()
        if (!updated) return

        // Redraws and new drag bounds happen only when the mapping from page to view changed.
        finishedStrokesView.invalidate()
        styledPreview.invalidate()
        lassoOverlay.invalidate()
        imageOverlay.invalidate()
        updateSelectionDragBounds()
        // A live selection has its overlay and handle positions recomputed for the new fit.
        if (copySession.selection.isNotEmpty()) refreshCopyUi()
    }

    /** Hands every drawn layer the same viewport. */
    private fun wireViewportLayers() {
        // setViewport(null) in unbindViewModel detaches these layers, and this attaches them
        // again.
        finishedStrokesView.viewport = viewport
        lassoOverlay.viewport = viewport
        imageOverlay.viewport = viewport
        styledPreview.viewport = viewport
    }

    /**
     * Fixes the page at the current drawing area size if it has not been
     * fixed yet and prepares the viewport. Returns false while no page can
     * be placed.
     */
    internal fun ensurePageReady(): Boolean {
        // Once a page is placed, the layers are just wired again and the call succeeds.
        if (viewport.isReady) {
            wireViewportLayers()
            return true
        }
        val vm = currentViewModelOrNull() ?: return false
        // The view model sets the page from the drawing area size and screen density the first
        // time; it returns null when it cannot.
        val spec = vm.fixPageIfNeeded(
            drawingArea.width,
            drawingArea.height,
            resources.displayMetrics.density,
        ) ?: return false
        // The result is the viewport's own readiness, not just whether a spec came back.
        viewport.update(spec, drawingArea.width, drawingArea.height)
        wireViewportLayers()
        finishedStrokesView.invalidate()
        updateSelectionDragBounds()
        return viewport.isReady
    }

    /** Keeps dragged selections a 12px view margin inside the page. */
    private fun updateSelectionDragBounds() {
        // Without a page there are no bounds, so dragging is not clamped.
        if (!viewport.isReady) {
            copySession.clearDragBounds()
            return
        }
        // The 12px margin is turned into page units; with a 1000-unit page and a 30-unit margin,
        // selections stay within 30 and 970 across.
        val margin = viewport.toPageLength(12f)
        copySession.setDragBounds(
            margin,
            margin,
            viewport.pageWidthUnits - margin,
            viewport.pageHeightUnits - margin,
        )
    }

    /**
     * Half the cursor's pixel size becomes the radius in page units, so the cursor and the erased
     * area match on screen.
     */
    private fun eraserRadiusPage(): Float =
        viewport.toPageLength(eraserCursorSize / 2f)

    /** Selects an image, shows its handles and switches to the Image tool. */
    private fun enterImageTool(
        image: ImageElement,
        fromTool: DrawingTool,
    ) {
        // An open session is reused, so selecting another image replaces the selection without a
        // new session.
        val session = imageSession ?: ImageDragSession()
            .also { imageSession = it }
        session.select(image)
        previousToolBeforeImage = if (fromTool == DrawingTool.IMAGE) previousToolBeforeImage ?: DrawingTool.PEN else fromTool
        touchHandler.tool = DrawingTool.IMAGE
        updateImageDraft(image)
        // Stops a scrolling parent from taking over the drag while the image tool is active.
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    /** Ends the Image session, clears the draft and restores the previous tool. */
    private fun exitImageTool() {
        // The session is cleared before setTool so that setTool finds no open session and does not
        // commit the draft a second time.
        val previous = previousToolBeforeImage ?: DrawingTool.PEN
        previousToolBeforeImage = null
        imageSession = null
        updateImageDraft(null)
        // Hands touch interception back to the parent.
        parent?.requestDisallowInterceptTouchEvent(false)
        setTool(previous)
    }

    /** Commit = the current rendition becomes the persistent element. */
    private fun confirmSelectedImage() {
        // Without an open draft there is nothing to commit.
        val draft = imageSession?.draft ?: return
        // The host hears of the commit before the view model stores it.
        onImageCommitted?.invoke(draft)
        viewModel.commitImage(draft)
        exitImageTool()
    }

    /** Commits the open image draft, if any, and closes the session. */
    private fun commitImageDraftAndClear() {
        // Unlike exitImageTool, the tool is left alone, because this is called from setTool while
        // it is already switching.
        imageSession?.draft?.let {
            onImageCommitted?.invoke(it)
            viewModel.commitImage(it)
        }
        previousToolBeforeImage = null
        imageSession = null
        updateImageDraft(null)
        parent?.requestDisallowInterceptTouchEvent(false)
    }

    private fun deleteSelectedImage() {
        // Both the draft and the selected id are needed; if either is missing nothing is deleted.
        val draft = imageSession?.draft ?: return
        val id = imageSession?.selectedId ?: return
        onImageDeleted?.invoke(draft)
        viewModel.deleteImage(id)
        exitImageTool()
    }

    private fun handleImageDown(pageX: Float, pageY: Float): Boolean {
        // A touch with no open session starts a new one, so an image can be picked by tapping it.
        val session = imageSession
            ?: ImageDragSession().also { imageSession = it }
        val images = viewModel.state.value.images
        // The handle radius is turned from view pixels to page units before the hit test.
        return when (session.onDown(images, pageX, pageY, viewport.toPageLength(imageOverlay.getHandleRadiusPx()))) {
            ImageDragSession.Down.DELETE_REQUESTED -> {
                deleteSelectedImage()
                true
            }
            ImageDragSession.Down.CONFIRM_REQUESTED -> {
                confirmSelectedImage()
                true
            }
            ImageDragSession.Down.GRABBED,
            ImageDragSession.Down.SELECTED,
            ImageDragSession.Down.IGNORED -> {
                updateImageDraft(session.draft)
                true
            }
            // NOTHING drops the session just created and returns false, leaving the touch to the
            // current tool.
            ImageDragSession.Down.NOTHING -> {
                imageSession = null
                false
            }
        }
    }

    private fun handleImageMove(pageX: Float, pageY: Float): Boolean {
        val session = imageSession ?: return false
        // The page size is passed so the session can clamp the drag; a null draft means the move
        // changed nothing.
        val draft = session.onMove(pageX, pageY, viewport.pageWidthUnits, viewport.pageHeightUnits)
            ?: return false
        updateImageDraft(draft)
        return true
    }

    /** Pushes the transient rendition to the canvas; no ink is touched. */
    private fun updateImageDraft(draft: ImageElement?) {
        // The draft is shown on the settled layer and the handle overlay without touching the
        // stored images until it is committed.
        finishedStrokesView.setDraftImage(draft)
        imageOverlay.setSelection(draft)
    }

    internal fun moveEraserCursor(x: Float, y: Float) {
        // A pending hide is cancelled so a moving eraser keeps its cursor on screen.
        eraserCursor.removeCallbacks(hideEraserCursor)
        val radius = eraserCursorSize / 2f
        // Offsetting by the radius centers the cursor on the touch point.
        eraserCursor.translationX = x - radius
        eraserCursor.translationY = y - radius
        // The cursor is only moved, not shown, while erase mode is off.
        if (touchHandler.isEraseModeEnabled) eraserCursor.visibility = View.VISIBLE
    }

    internal fun scheduleEraserCursorHide() {
        eraserCursor.removeCallbacks(hideEraserCursor)
        // The cursor hides 80 ms after the last move unless another move cancels this.
        eraserCursor.postDelayed(hideEraserCursor, ERASER_CURSOR_HIDE_DELAY_MS)
    }

    private fun showBrushSettingsPopup(anchor: View) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_brush_settings, null)
        // On dismissal the option lists are cleared so the refresh methods no longer touch views
        // from the closed popup.
        val popup = createToolPopup(
            popupView,
            resources.getDimensionPixelSize(R.dimen.brush_settings_popup_width),
        ) {
            swatches.clear()
            sizeOptions.clear()
            styleOptions.clear()
        }

        val colorGrid = popupView.findViewById<GridLayout>(R.id.colorGrid)
        val penStyleOptions = popupView.findViewById<LinearLayout>(R.id.penStyleOptions)
        val brushSizeOptions = popupView.findViewById<LinearLayout>(R.id.brushSizeOptions)
        // Each builder clears its list, adds its views and marks the current selection.
        buildStyleOptions(penStyleOptions)
        buildSizeOptions(brushSizeOptions)
        buildColorOptions(colorGrid)
        showToolPopup(popup, anchor)
    }

    private fun showEraserSettingsPopup(anchor: View) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_eraser_settings, null)
        val popup = createToolPopup(
            popupView,
            resources.getDimensionPixelSize(R.dimen.eraser_settings_popup_width),
        )
        popupView.findViewById<MaterialButton>(R.id.eraseAllButton).setOnClickListener {
            // Erase-all acts at once and closes the popup.
            viewModel.eraseWholeStrokes()
            popup.dismiss()
        }
        showToolPopup(popup, anchor)
    }

    private fun createToolPopup(
        content: View,
        width: Int,
        onDismissed: () -> Unit = {},
    ): PopupWindow {
        // Only one tool popup is open at a time.
        toolPopup?.dismiss()
        val popup = PopupWindow(
            content,
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup_surface))
            // Touches outside the popup dismiss it.
            isOutsideTouchable = true
            isFocusable = true
            elevation = resources.getDimension(R.dimen.brush_settings_popup_elevation)
        }
        toolPopup = popup
        // Only the popup still stored in toolPopup clears it and runs its cleanup; a popup that
        // was already replaced does nothing here.
        popup.setOnDismissListener {
            if (toolPopup === popup) {
                toolPopup = null
                onDismissed()
            }
        }
        return popup
    }

    private fun showToolPopup(popup: PopupWindow, anchor: View) {
        // The popup content takes the host window's system UI visibility flags.
        popup.contentView.systemUiVisibility = windowSystemUiVisibility
        // The popup is shown while not focusable, then made focusable, and update applies the
        // change to the open window.
        popup.isFocusable = false
        // The popup drops below the anchor by the popup gap, with a horizontal shift that keeps it
        // on screen.
        popup.showAsDropDown(anchor, horizontalOffsetFor(anchor, popup.width), popupGap())
        popup.isFocusable = true
        popup.update()
    }

    private fun popupGap(): Int =
        resources.getDimensionPixelSize(R.dimen.brush_settings_popup_gap)

    /** Keeps the floating panel attached to its tool when clamped to the screen. */
    private fun horizontalOffsetFor(anchor: View, popupWidth: Int): Int {
        val anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)

        val anchorStart = anchorLocation[0]
        val screenMargin = resources.getDimensionPixelSize(R.dimen.floating_toolbar_margin)
        // The popup's start is clamped between the margin and the screen width minus popup width
        // and margin; on a 1080px screen with a 600px popup and a 16px margin, an anchor at 700
        // gives a start of 464 and an offset of -236.
        val maxStart = resources.displayMetrics.widthPixels - popupWidth - screenMargin
        val popupStart = anchorStart.coerceAtMost(maxStart).coerceAtLeast(screenMargin)
        // The offset is relative to the anchor's start, as showAsDropDown expects.
        return popupStart - anchorStart
    }

    /** One option per pen style. */
    private fun buildStyleOptions(styleOptions: LinearLayout) {
        // this.styleOptions is the field; the parameter of the same name is the layout the options
        // go into.
        this.styleOptions.clear()
        for (style in PenStyle.entries) {
            // Style options reuse the brush size item layout.
            val option = LayoutInflater.from(context).inflate(
                R.layout.item_brush_size,
                styleOptions,
                false,
            ) as ImageView
            option.setImageResource(style.iconRes)
            option.contentDescription = context.getString(
                R.string.cd_pen_style,
                context.getString(style.labelRes),
            )
            option.setOnClickListener {
                selectPenStyle(style)
                dismissToolPopup()
            }
            addStackedOption(styleOptions, option)
            // Each option is paired with its style so refreshStyleSelection can mark the selected
            // one.
            this.styleOptions.add(option to style)
        }
        refreshStyleSelection()
    }

    private fun buildSizeOptions(brushSizeOptions: LinearLayout) {
        sizeOptions.clear()
        for (brushSize in BrushSize.entries) {
            val option = LayoutInflater.from(context).inflate(
                R.layout.item_brush_size,
                brushSizeOptions,
                false,
            ) as ImageView
            option.setImageResource(brushSize.iconRes)
            option.contentDescription = context.getString(
                R.string.cd_brush_size,
                context.getString(brushSize.labelRes),
            )
            option.setOnClickListener {
                selectBrushSize(brushSize)
                dismissToolPopup()
            }
            addStackedOption(brushSizeOptions, option)
            sizeOptions.add(option to brushSize)
        }
        refreshSizeSelection()
    }

    /** Adds an option to a column, spaced from the one above it. */
    private fun addStackedOption(options: LinearLayout, option: View) {
        val params = option.layoutParams as LinearLayout.LayoutParams
        // Only options after the first get the top gap, so the column starts flush.
        if (options.childCount > 0) params.topMargin = dpToPx(PICKER_OPTION_GAP_DP)
        options.addView(option, params)
    }

    /** Populates the color grid from R.array.brush_colors. */
    private fun buildColorOptions(colorGrid: GridLayout) {
        swatches.clear()
        // The TypedArray is recycled in finally, even if building a swatch throws.
        val colors = resources.obtainTypedArray(R.array.brush_colors)
        val colorNames = resources.getStringArray(R.array.brush_color_names)
        try {
            val columnCount = colorGrid.columnCount
            for (index in 0 until colors.length()) {
                val colorArgb = colors.getColor(index, Color.BLACK)

                val swatch = LayoutInflater.from(context)
                    .inflate(R.layout.item_color_swatch, colorGrid, false) as ImageView
                swatch.imageTintList = ColorStateList.valueOf(colorArgb)
                swatch.contentDescription = context.getString(
                    R.string.cd_pick_color,
                    colorNames.getOrElse(index) { (index + 1).toString() },
                )
                swatch.setOnClickListener {
                    selectColor(colorArgb)
                    dismissToolPopup()
                }

                val params = swatch.layoutParams as GridLayout.LayoutParams
                // With 4 columns, index 5 sits in row two, column two and gets both a top and a
                // start margin; index 4 starts row two and gets only the top margin.
                if (index >= columnCount) params.topMargin = dpToPx(PICKER_OPTION_GAP_DP)
                if (index % columnCount != 0) params.marginStart = dpToPx(PICKER_OPTION_GAP_DP)
                colorGrid.addView(swatch, params)
                swatches.add(swatch to colorArgb)
            }
        } finally {
            colors.recycle()
        }
        refreshColorSelection()
    }

    private fun setUpInitialBrush() {
        // Prefers brush_black if the palette holds it, then the first palette color, then
        // Color.BLACK.
        val initialColorArgb = ContextCompat.getColor(context, R.color.brush_black)
        val colors = resources.obtainTypedArray(R.array.brush_colors)
        val availableColors = try {
            (0 until colors.length()).map { index -> colors.getColor(index, Color.BLACK) }
        } finally {
            colors.recycle()
        }
        selectedColorArgb = availableColors.firstOrNull { it == initialColorArgb }
            ?: availableColors.firstOrNull()
            ?: Color.BLACK
        // The plate behind the brush status uses the theme's colorSurfaceContainerHighest.
        brushStatus.plateColor =
            MaterialColors.getColor(
                brushStatus,
                com.google.android.material.R.attr.colorSurfaceContainerHighest,
            )
        updateBrushStatus()
    }

    /**
     * Each selector stores the value, re-marks the popup options and updates the status and the
     * draw button description.
     */
    private fun selectBrushSize(brushSize: BrushSize) {
        selectedBrushSize = brushSize
        refreshSizeSelection()
        updateBrushStatus()
    }

    private fun selectColor(colorArgb: Int) {
        selectedColorArgb = colorArgb
        refreshColorSelection()
        updateBrushStatus()
    }

    private fun selectPenStyle(style: PenStyle) {
        selectedPenStyle = style
        refreshStyleSelection()
        updateBrushStatus()
    }

    private fun refreshStyleSelection() {
        for ((option, optionStyle) in styleOptions) {
            option.isSelected = optionStyle == selectedPenStyle
        }
    }

    private fun refreshColorSelection() {
        for ((swatch, colorArgb) in swatches) {
            swatch.isSelected = colorArgb == selectedColorArgb
        }
    }

    private fun refreshSizeSelection() {
        for ((option, optionSize) in sizeOptions) {
            option.isSelected = optionSize == selectedBrushSize
        }
    }

    private fun updateBrushStatus() {
        brushStatus.setBrush(
            selectedColorArgb,
            selectedPenStyle,
            dpToPxF(selectedBrushSize.indicatorLineWidthDp),
        )
        // The draw button's description names the size, color and style, so the brush is announced
        // without opening the popup.
        drawButton.contentDescription = context.getString(
            R.string.cd_toggle_draw_with_brush,
            context.getString(selectedBrushSize.labelRes),
            colorNameFor(selectedColorArgb),
            context.getString(selectedPenStyle.labelRes),
        )
    }

    private fun colorNameFor(colorArgb: Int): String {
        val colors = resources.obtainTypedArray(R.array.brush_colors)
        try {
            val colorNames = resources.getStringArray(R.array.brush_color_names)
            for (index in 0 until colors.length()) {
                // Finds the palette index whose color equals the given one, matching the full ARGB
                // value.
                if (colors.getColor(index, Color.BLACK) == colorArgb) {
                    return colorNames.getOrElse(index) { (index + 1).toString() }
                }
            }
        } finally {
            colors.recycle()
        }
        // A color outside the palette falls back to its RGB hex with alpha masked off, so
        // 0xFF112233 gives "#112233".
        return "#%06X".format(colorArgb and 0xFFFFFF)
    }

    /**
     * Truncates, so 4dp at a density of 2.625 gives 10px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    private fun dpToPxF(dp: Float): Float =
        dp * resources.displayMetrics.density

    private fun dismissToolPopup() {
        toolPopup?.dismiss()
    }

    private fun observeState(vm: DrawingViewModel, lifecycleOwner: LifecycleOwner) {
        // Any previous collection is cancelled so only one job renders state.
        stateObservationJob?.cancel()
        stateObservationJob = lifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the owner is at least STARTED and starts again each time
            // it returns there.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.state.collect { state ->
                    renderState(vm, state)
                }
            }
        }
    }

    internal fun renderState(vm: DrawingViewModel, state: DrawingState) {
        finishedStrokesView.setStrokes(state.finishedStrokesState)
        finishedStrokesView.setImages(state.images)
        undoButton.isEnabled = state.canUndo
        redoButton.isEnabled = state.canRedo

        // Editing is allowed only once the note has loaded without error; ink is also blocked at
        // the writing limit, while other touches remain possible.
        val canEditPage = state.isLoaded && state.loadError == null
        drawingArea.isEnabled = canEditPage
        touchHandler.canDraw = canEditPage
        touchHandler.canAddInk = canEditPage && !state.isAtWritingLimit
        // The wet layer is first asked to initialise on the first state that allows drawing.
        if (touchHandler.canDraw && !inkRenderingPrewarmed) {
            inkRenderingPrewarmed = true
            inProgressStrokesView.eagerInit()
        }

        // Re-fit the viewport whenever the page differs from the one it shows.
        if (state.page != viewport.spec) syncViewport()

        // Only a higher revision redraws the settled layer, so repeated states do not.
        if (state.bitmapRevision > lastBitmapRevision) {
            lastBitmapRevision = state.bitmapRevision
            finishedStrokesView.invalidate()
        }

        // The listener fires once per content revision, with whether the note now has drawing
        // content.
        if (state.contentRevision > lastNotifiedRevision) {
            lastNotifiedRevision = state.contentRevision
            onDrawingChanged?.invoke(vm.hasDrawingContent())
        }
    }

    /**
     * Lets callbacks that may run before setViewModel skip their work.
     */
    private fun currentViewModelOrNull(): DrawingViewModel? =
        if (::viewModel.isInitialized) viewModel else null

    internal fun showBitmapDialog(bitmap: Bitmap?) {
        // A null bitmap closes any open dialog.
        if (bitmap == null) {
            bitmapDialog?.dismiss()
            bitmapDialog = null
            return
        }
        // While a dialog is open, a new bitmap is ignored.
        if (bitmapDialog != null) return

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bitmap, null, false)
        dialogView.findViewById<ImageView>(R.id.bitmapImage).setImageBitmap(bitmap)
        bitmapDialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.dialog_bitmap_title)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_close, null)
            .setOnDismissListener {
                bitmapDialog = null
                currentViewModelOrNull()?.setBitmapAsNull()
            }
            .show()
    }

    /**
     * Defaults to a 2000×2000 bitmap; transform is passed on to the view model as it is.
     */
    suspend fun recordCanvasToBitmap(
        width: Int = 2000,
        height: Int = 2000,
        transform: Matrix? = null,
    ): Bitmap? {
        try {
            // Once the suspending call returns, the bitmap is read from state and cleared there,
            // so the caller takes sole hold of it.
            viewModel.recordCanvasToBitmap(transform, width, height)
            val result = viewModel.state.value.bitmap
            viewModel.setBitmapAsNull()
            return result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("DrawingEditorView", "Failed to record canvas to bitmap", e)
        }
        return null
    }

    /** Removes pending callbacks and dismisses open popups and dialogs. */
    fun cleanup() {
        // Unlike unbindViewModel, this leaves the binding and listeners in place.
        eraserCursor.removeCallbacks(hideEraserCursor)
        toolPopup?.dismiss()
        toolPopup = null
        bitmapDialog?.dismiss()
        bitmapDialog = null
    }

    private companion object {
        /**
         * Used by scheduleEraserCursorHide and as the gap in dp between picker options.
         */
        const val ERASER_CURSOR_HIDE_DELAY_MS = 80L
        const val PICKER_OPTION_GAP_DP = 4
    }
}
