/*
 * Keeps a floating tool bar in step with whichever page host it is bound to. Tool taps go to the
 * host through onToolSelected and are shown by the selected state of the buttons, while the host
 * reports its own tool changes back through onInternalToolChanged. The brush (colour, size, pen
 * style) lives in this view. It is pushed to the host on every bind and every change, and is saved
 * to BrushPreferences only while remembering is on. Undo and redo enablement follows the host view
 * model's state while the lifecycle owner is started. Until bind is called, the buttons reach no
 * page host, and cleanup undoes the binding.
 */
package com.ixteren.xhink.inkeditor.toolbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixteren.xhink.inkeditor.BrushSize
import com.ixteren.xhink.inkeditor.DrawingTool
import com.ixteren.xhink.inkeditor.PenStyle
import com.ixteren.xhink.inkeditor.R
import com.ixteren.xhink.inkeditor.databinding.DialogBitmapBinding
import com.ixteren.xhink.inkeditor.databinding.ItemBrushSizeBinding
import com.ixteren.xhink.inkeditor.databinding.ItemColorSwatchBinding
import com.ixteren.xhink.inkeditor.databinding.PopupBrushSettingsBinding
import com.ixteren.xhink.inkeditor.databinding.PopupEraserSettingsBinding
import com.ixteren.xhink.inkeditor.databinding.ViewInkToolbarBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Floating ink toolbar bound to the [InkToolbarHost] of the current page: tools, brush and eraser
 * popups, undo/redo, bitmap export and the screenshot button. Works as DrawingEditorView's own
 * toolbar does; the brush is remembered through [BrushPreferences] while remembering is on.
 */
class InkToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates the toolbar layout with this FrameLayout as its parent, so the buttons live
     * directly inside this view.
     */
    private val binding = ViewInkToolbarBinding.inflate(LayoutInflater.from(context), this)
    private val brushPreferences = BrushPreferences(context)
    /**
     * Read once from brush_colors. An entry that is not a colour falls back to black, and the
     * TypedArray is recycled in finally even if reading throws. The same array feeds the swatches
     * and the colour-name lookup by index.
     */
    private val palette: IntArray = resources.obtainTypedArray(R.array.brush_colors).let { colors ->
        try {
            IntArray(colors.length()) { colors.getColor(it, Color.BLACK) }
        } finally {
            colors.recycle()
        }
    }

    /**
     * Null while unbound; every host call goes through ?. so taps then reach no page.
     */
    private var host: InkToolbarHost? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * The undo/redo state collection of the bound host, replaced on each bind.
     */
    private var stateJob: Job? = null
    private var screenshotObserver: Runnable? = null
    /**
     * At most one settings popup is open; showToolPopup closes the previous one first.
     */
    private var toolPopup: PopupWindow? = null
    /**
     * Non-null while the export dialog is shown, which blocks a second dialog.
     */
    private var bitmapDialog: AlertDialog? = null

    /**
     * Default brush, kept only when remembering is off.
     */
    private var colorArgb = ContextCompat.getColor(context, R.color.brush_black)
    private var brushSize = BrushSize.DEFAULT
    private var penStyle = PenStyle.DEFAULT

    /**
     * A remembered brush replaces the defaults before the status and buttons are first drawn.
     */
    init {
        if (brushPreferences.isRememberEnabled()) {
            val remembered = brushPreferences.load(palette, colorArgb)
            colorArgb = remembered.colorArgb
            brushSize = remembered.brushSize
            penStyle = remembered.penStyle
        }
        // Set before the first updateBrushStatus so the status is drawn on this plate from the
        // start.
        binding.brushStatus.plateColor = ContextCompat.getColor(context, R.color.ink_tool_disabled)
        updateBrushStatus()
        // The first tap selects the pen and a second tap while the pen is already the host's tool
        // opens the brush popup. alreadyPen is read before selectTool changes the tool. With no
        // host it is false, so the popup never opens unbound.
        binding.drawButton.setOnClickListener {
            val alreadyPen = host?.currentTool == DrawingTool.PEN
            selectTool(DrawingTool.PEN)
            if (alreadyPen) showBrushSettingsPopup(it)
        }
        // Same two-tap rule as the pen: the eraser popup opens only when the eraser was already
        // the host's tool.
        binding.erasePartiallyButton.setOnClickListener {
            val alreadyEraser = host?.currentTool == DrawingTool.ERASER
            selectTool(DrawingTool.ERASER)
            if (alreadyEraser) showEraserSettingsPopup(it)
        }
        binding.copyButton.setOnClickListener { selectTool(DrawingTool.COPY) }
        binding.moveButton.setOnClickListener { selectTool(DrawingTool.MOVE) }
        binding.eraseAreaButton.setOnClickListener { selectTool(DrawingTool.ERASE_AREA) }
        binding.undoButton.setOnClickListener { host?.onUndo() }
        binding.redoButton.setOnClickListener { host?.onRedo() }
        // Does nothing until a screenshot observer is set.
        binding.insertImageButton.setOnClickListener { screenshotObserver?.run() }
        binding.createBitmapButton.setOnClickListener {
            val current = host ?: return@setOnClickListener
            // With nothing drawn there is nothing to export.
            if (!current.hasStrokes()) return@setOnClickListener
            // The export runs in the lifecycle owner's scope, so nothing happens before bind
            // supplies one.
            lifecycleOwner?.lifecycleScope?.launch { showBitmapDialog(current.onExportBitmap()) }
        }
        // Disabled until the first state arrives from the bound host's view model.
        binding.undoButton.isEnabled = false
        binding.redoButton.isEnabled = false
    }

    /** Binds the toolbar to a page host: applies the brush, marks its tool, follows undo/redo. */
    fun bind(host: InkToolbarHost, lifecycleOwner: LifecycleOwner) {
        // Detaches the previous host so its tool changes no longer move this toolbar's marks.
        this.host?.onInternalToolChanged = null
        this.host = host
        this.lifecycleOwner = lifecycleOwner
        host.onInternalToolChanged = { markTool(it) }
        // The new host starts with the toolbar's current brush, so the brush carries over from
        // page to page.
        host.onBrushChanged(colorArgb, brushSize, penStyle)
        markTool(host.currentTool)
        // Only the newest host's state may drive the undo and redo buttons.
        stateJob?.cancel()
        stateJob = lifecycleOwner.lifecycleScope.launch {
            // Collection stops when the owner drops below STARTED and starts again when it is
            // started again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                host.drawingViewModel.state.collect { state ->
                    binding.undoButton.isEnabled = state.canUndo
                    binding.redoButton.isEnabled = state.canRedo
                }
            }
        }
    }

    /** Drops the host binding and closes open popups and dialogs. */
    fun cleanup() {
        // Cancelling first stops state updates from reaching the buttons after the host is gone.
        stateJob?.cancel()
        stateJob = null
        host?.onInternalToolChanged = null
        host = null
        lifecycleOwner = null
        // Both dismiss listeners clear their own fields, so later opens start fresh.
        toolPopup?.dismiss()
        bitmapDialog?.dismiss()
    }

    /** Shows or hides the screenshot (crop image) button. */
    fun setCropImageButton(visible: Boolean) {
        binding.insertImageButton.isVisible = visible
    }

    /** Called when the screenshot button is tapped. */
    fun setScreenshotObserver(observer: Runnable?) {
        screenshotObserver = observer
    }

    /** Whether a point in screen coordinates lies on the shown toolbar. */
    fun isPointInToolbar(screenX: Float, screenY: Float): Boolean {
        // Uses the bar's on-screen pixel rectangle; isShown is false when it or any ancestor is
        // hidden. Example: bar at (100, 50) sized 400×60. x 499.9 truncates to 499 and is inside,
        // while x 500 is outside because the right edge is exclusive.
        val bar = binding.toolbarScroll
        if (!bar.isShown) return false
        val location = IntArray(2)
        bar.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + bar.width, location[1] + bar.height)
            .contains(screenX.toInt(), screenY.toInt())
    }

    /**
     * Marks the button even when no host is bound, since marking is local.
     */
    private fun selectTool(tool: DrawingTool) {
        host?.onToolSelected(tool)
        markTool(tool)
    }

    /**
     * Selects exactly one of the five buttons, or none when the tool is none of them.
     */
    private fun markTool(tool: DrawingTool) {
        binding.drawButton.isSelected = tool == DrawingTool.PEN
        binding.erasePartiallyButton.isSelected = tool == DrawingTool.ERASER
        binding.copyButton.isSelected = tool == DrawingTool.COPY
        binding.moveButton.isSelected = tool == DrawingTool.MOVE
        binding.eraseAreaButton.isSelected = tool == DrawingTool.ERASE_AREA
    }

    /**
     * The defaults let a caller change one attribute and keep the rest. Each pick also closes the
     * popup, so one choice is made per opening.
     */
    private fun changeBrush(color: Int = colorArgb, size: BrushSize = brushSize, style: PenStyle = penStyle) {
        colorArgb = color
        brushSize = size
        penStyle = style
        if (brushPreferences.isRememberEnabled()) brushPreferences.save(color, size, style)
        host?.onBrushChanged(color, size, style)
        updateBrushStatus()
        toolPopup?.dismiss()
    }

    /**
     * The indicator width converts dp to pixels. Example: 2 dp at density 3 draws 6 px.
     */
    private fun updateBrushStatus() {
        binding.brushStatus.setBrush(
            colorArgb,
            penStyle,
            brushSize.indicatorLineWidthDp * resources.displayMetrics.density,
        )
        // The colour is named by its palette position. A colour outside the palette (indexOf gives
        // -1) or past the end of the names list is written as hex RGB with alpha dropped. Example:
        // 0xFF336699 gives "#336699".
        val names = resources.getStringArray(R.array.brush_color_names)
        binding.drawButton.contentDescription = context.getString(
            R.string.cd_toggle_draw_with_brush,
            context.getString(brushSize.labelRes),
            names.getOrElse(palette.indexOf(colorArgb)) { "#%06X".format(colorArgb and 0xFFFFFF) },
            context.getString(penStyle.labelRes),
        )
    }

    /**
     * Built afresh on each opening, so the marked options always match the current brush.
     */
    private fun showBrushSettingsPopup(anchor: View) {
        val popupBinding = PopupBrushSettingsBinding.inflate(LayoutInflater.from(context))
        for (style in PenStyle.entries) {
            addOption(popupBinding.penStyleOptions, style.iconRes, style == penStyle,
                context.getString(R.string.cd_pen_style, context.getString(style.labelRes))) { changeBrush(style = style) }
        }
        for (size in BrushSize.entries) {
            addOption(popupBinding.brushSizeOptions, size.iconRes, size == brushSize,
                context.getString(R.string.cd_brush_size, context.getString(size.labelRes))) { changeBrush(size = size) }
        }
        val names = resources.getStringArray(R.array.brush_color_names)
        // A swatch without a name is described by its 1-based position.
        palette.forEachIndexed { index, color ->
            val swatch = ItemColorSwatchBinding.inflate(LayoutInflater.from(context), popupBinding.colorGrid, false).root
            swatch.imageTintList = ColorStateList.valueOf(color)
            swatch.isSelected = color == colorArgb
            swatch.contentDescription = context.getString(R.string.cd_pick_color, names.getOrElse(index) { (index + 1).toString() })
            swatch.setOnClickListener { changeBrush(color = color) }
            popupBinding.colorGrid.addView(swatch)
        }
        popupBinding.rememberDivider.isVisible = true
        popupBinding.rememberRow.isVisible = true
        popupBinding.rememberSwitch.isChecked = brushPreferences.isRememberEnabled()
        // Turning remembering on saves the current brush at once; turning it off also clears the
        // saved brush.
        popupBinding.rememberSwitch.setOnCheckedChangeListener { _, checked ->
            brushPreferences.setRememberEnabled(checked)
            if (checked) brushPreferences.save(colorArgb, brushSize, penStyle) else brushPreferences.clearBrush()
        }
        showToolPopup(popupBinding.root, R.dimen.brush_settings_popup_width, anchor)
    }

    /**
     * Inflated without attaching, then added, so each option gets the column's layout params.
     */
    private fun addOption(column: LinearLayout, iconRes: Int, selected: Boolean, description: String, onClick: () -> Unit) {
        val option: ImageView = ItemBrushSizeBinding.inflate(LayoutInflater.from(context), column, false).root
        option.setImageResource(iconRes)
        option.isSelected = selected
        option.contentDescription = description
        option.setOnClickListener { onClick() }
        column.addView(option)
    }

    /**
     * Erase-all closes the popup after asking the host to clear.
     */
    private fun showEraserSettingsPopup(anchor: View) {
        val popupBinding = PopupEraserSettingsBinding.inflate(LayoutInflater.from(context))
        popupBinding.eraseAllButton.setOnClickListener {
            host?.onEraseAll()
            toolPopup?.dismiss()
        }
        showToolPopup(popupBinding.root, R.dimen.eraser_settings_popup_width, anchor)
    }

    /**
     * The fourth argument makes the popup focusable, so it takes key and touch input and an
     * outside touch closes it. The identity check in the dismiss listener keeps a late dismissal
     * of an older popup from clearing the newer one.
     */
    private fun showToolPopup(content: View, widthRes: Int, anchor: View) {
        toolPopup?.dismiss()
        val popup = PopupWindow(content, resources.getDimensionPixelSize(widthRes), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup_surface))
        popup.isOutsideTouchable = true
        popup.elevation = resources.getDimension(R.dimen.brush_settings_popup_elevation)
        popup.setOnDismissListener { if (toolPopup === popup) toolPopup = null }
        toolPopup = popup
        // Drops below the anchor, shifted down by the popup gap.
        popup.showAsDropDown(anchor, 0, resources.getDimensionPixelSize(R.dimen.brush_settings_popup_gap))
    }

    /**
     * A null bitmap from the export shows nothing, and a tap while the dialog is open is ignored.
     * The close button has no listener and only dismisses, which clears bitmapDialog.
     */
    private fun showBitmapDialog(bitmap: Bitmap?) {
        if (bitmap == null || bitmapDialog != null) return
        val dialogBinding = DialogBitmapBinding.inflate(LayoutInflater.from(context))
        dialogBinding.bitmapImage.setImageBitmap(bitmap)
        bitmapDialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.dialog_bitmap_title)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.dialog_close, null)
            .setOnDismissListener { bitmapDialog = null }
            .show()
    }
}
