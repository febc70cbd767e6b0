/*
 * Wraps a single full-size CoreDrawingEditorView and decides, on every touch event, whether the
 * gesture stays with the ink editor or is released to the parent through
 * requestDisallowInterceptTouchEvent. ACTION_DOWN sets two flags: one for a stylus gesture and one
 * for a touch that lands on interactive UI. Later events read these flags together with the
 * editor's floating-selection and image-tool state, and UP or CANCEL clears both flags. If a
 * second finger without a stylus lands, the ink stroke in progress is cancelled and the parent may
 * take the gesture. The remaining members forward to the inner editor.
 */
package com.xh.note.editor.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.google.android.material.R
import com.ixteren.xhink.inkeditor.CoreDrawingEditorView
import com.ixteren.xhink.inkeditor.DrawingTouchHandler
import com.ixteren.xhink.inkeditor.DrawingViewModel
import com.ixteren.xhink.inkeditor.ImageElement
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost

/**
 * Gesture-aware wrapper around [CoreDrawingEditorView].
 * Lets the parent intercept non-stylus gestures unless the touch hits interactive UI,
 * the image tool is active or a floating selection locks the page.
 */
class GestureAwareDrawingEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The only child view; every public method and callback property delegates to it.
     */
    private val drawingEditorView: CoreDrawingEditorView

    /**
     * Set on ACTION_DOWN or when a stylus pointer joins; cleared on UP, CANCEL, or when the last
     * stylus pointer lifts.
     */
    private var stylusGesture = false
    /**
     * True when the down point hit editor UI or external UI; kept until UP or CANCEL.
     */
    private var interactiveUiGesture = false

    /** 外部交互 UI 命中测试：按下点是否落在外部的交互 UI 上。 */
    var externalInteractiveUiHitTest: ((Float, Float) -> Boolean)? = null

    /**
     * The editor is built with a Material 3 theme wrapper, falling back to MaterialComponents and
     * then to the plain context if each wrapper constructor throws.
     */
    init {
        val themedContext = try {
            ContextThemeWrapper(
                context,
                R.style.Theme_Material3_DayNight
            )
        } catch (e: Exception) {
            Log.w(TAG, "Material 3 theme unavailable", e)
            try {
                ContextThemeWrapper(
                    context,
                    R.style.Theme_MaterialComponents_DayNight
                )
            } catch (e2: Exception) {
                Log.e(TAG, "MaterialComponents theme unavailable", e2)
                context
            }
        }

        drawingEditorView = CoreDrawingEditorView(themedContext)
        drawingEditorView.wireCopyButtons()
        addView(drawingEditorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // On ACTION_DOWN, actionIndex is 0, the only pointer.
                stylusGesture = isStylus(event, event.actionIndex)
                // 手写笔按下时不做本地交互 UI 命中测试
                val localInteractive = !stylusGesture && drawingEditorView.isPointInInteractiveUi(event.x, event.y)
                // Raw screen coordinates are passed because the external UI lies outside this
                // view's local coordinate space.
                val externalInteractive = externalInteractiveUiHitTest?.invoke(event.rawX, event.rawY) ?: false
                interactiveUiGesture = localInteractive || externalInteractive
                // The parent may not intercept while a stylus, interactive UI or a floating
                // selection owns the gesture.
                parent?.requestDisallowInterceptTouchEvent(
                    stylusGesture || interactiveUiGesture || selectionLocksPage()
                )
                super.dispatchTouchEvent(event)
                // Always claims the down event, whatever the child returns, so this view keeps
                // receiving the later events it filters below.
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A stylus joining a finger gesture turns the whole gesture into ink input.
                if (hasStylusPointer(event)) {
                    stylusGesture = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return super.dispatchTouchEvent(event)
                }
                // While a selection floats, extra fingers are swallowed rather than forwarded to
                // the editor or released to the parent.
                if (selectionLocksPage()) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
                stylusGesture = false
                interactiveUiGesture = false
                // Cancels the first finger's partial stroke before the parent takes over, for
                // example for a pinch, so no stray ink is left behind.
                cancelInkGesture(event)
                parent?.requestDisallowInterceptTouchEvent(false)
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                // With the image tool active, finger moves go to the editor so it can transform
                // the image.
                val imageTransformGesture = !hasStylusPointer(event) && drawingEditorView.isImageToolActive
                val deliverToInk = stylusGesture ||
                    interactiveUiGesture ||
                    hasStylusPointer(event) ||
                    imageTransformGesture ||
                    selectionLocksPage()
                return if (deliverToInk) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    super.dispatchTouchEvent(event)
                } else {
                    parent?.requestDisallowInterceptTouchEvent(false)
                    super.dispatchTouchEvent(event)
                    false
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // The lifting pointer is excluded, so this checks whether a stylus is still down.
                if (hasRemainingStylusPointer(event)) {
                    return if (stylusGesture || selectionLocksPage()) {
                        super.dispatchTouchEvent(event)
                    } else {
                        false
                    }
                }
                // No stylus remains after this pointer lifts.
                stylusGesture = false
                if (selectionLocksPage()) {
                    return true
                }
                parent?.requestDisallowInterceptTouchEvent(false)
                return false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // These are computed before the flags are reset below, because the reset would
                // hide whether the editor owned the gesture.
                val imageTransformGesture = !hasStylusPointer(event) && drawingEditorView.isImageToolActive
                val stylusHadActivePointer = stylusGesture ||
                    interactiveUiGesture ||
                    imageTransformGesture ||
                    selectionLocksPage()
                // The editor gets UP or CANCEL before the flags are cleared, so it can finish or
                // discard the stroke.
                val handled = super.dispatchTouchEvent(event)
                stylusGesture = false
                interactiveUiGesture = false
                parent?.requestDisallowInterceptTouchEvent(false)
                return if (stylusHadActivePointer || handled) {
                    true
                } else {
                    false
                }
            }
        }

        // Other actions reach the editor only during a stylus gesture or while a selection locks
        // the page.
        return if (stylusGesture || selectionLocksPage()) {
            super.dispatchTouchEvent(event)
        } else {
            false
        }
    }

    private fun selectionLocksPage(): Boolean {
        return drawingEditorView.hasFloatingSelection()
    }

    private fun isStylus(event: MotionEvent, pointerIndex: Int): Boolean {
        // An out-of-range index counts as not a stylus.
        if (pointerIndex < 0 || pointerIndex >= event.pointerCount) {
            return false
        }

        val toolType = event.getToolType(pointerIndex)
        return toolType == MotionEvent.TOOL_TYPE_STYLUS ||
            toolType == MotionEvent.TOOL_TYPE_ERASER ||
            DrawingTouchHandler.isBarrelEraseInput(event)
    }

    private fun hasStylusPointer(event: MotionEvent): Boolean {
        return (0 until event.pointerCount).any { pointerIndex ->
            isStylus(event, pointerIndex)
        }
    }

    private fun hasRemainingStylusPointer(event: MotionEvent): Boolean {
        // On POINTER_UP the lifting pointer is still included in pointerCount, so it is skipped by
        // its actionIndex.
        return (0 until event.pointerCount).any { pointerIndex ->
            pointerIndex != event.actionIndex && isStylus(event, pointerIndex)
        }
    }

    private fun cancelInkGesture(event: MotionEvent) {
        // A copy of the event is turned into CANCEL and sent straight to the inner editor,
        // bypassing this view's own filtering; the copy is recycled afterwards.
        val cancel = MotionEvent.obtain(event)
        cancel.action = MotionEvent.ACTION_CANCEL
        drawingEditorView.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    /** 对接 ViewModel，转发到底层 [CoreDrawingEditorView]。 */
    fun setViewModel(viewModel: DrawingViewModel, lifecycleOwner: LifecycleOwner) {
        drawingEditorView.setViewModel(viewModel, lifecycleOwner)
    }

    fun unbindViewModel() {
        drawingEditorView.unbindViewModel()
    }

    fun setOnDrawingChangedListener(listener: ((Boolean) -> Unit)?) {
        drawingEditorView.setOnDrawingChangedListener(listener)
    }

    suspend fun recordCanvasToBitmap(
        width: Int = 2000,
        height: Int = 2000,
        transform: Matrix? = null
    ): Bitmap? = drawingEditorView.recordCanvasToBitmap(width, height, transform)

    /** 设置视图缩放倍率。 */
    fun setDisplayScale(scaleX: Float, scaleY: Float) {
        drawingEditorView.setDisplayScale(scaleX, scaleY)
    }

    /** 按给定源尺寸插入图片，转发到底层视图。 */
    fun insertImage(
        bytes: ByteArray,
        sourceWidth: Int,
        sourceHeight: Int,
        assetId: String,
    ): ImageElement? =
        drawingEditorView.insertImage(bytes, sourceWidth, sourceHeight, assetId)

    /** 插入图片，返回新建的图片元素。 */
    fun insertImage(bytes: ByteArray, assetId: String): ImageElement? =
        drawingEditorView.insertImage(bytes, assetId)

    /** 是否处于图片编辑模式。 */
    fun isImageEditing(): Boolean = drawingEditorView.isImageEditing

    /**
     * True whenever no stylus gesture is flagged, including when no touch is in progress.
     */
    val isInScaleMode: Boolean
        get() = !stylusGesture

    /**
     * The inner editor itself serves as the toolbar host.
     */
    fun getToolbarHost(): InkToolbarHost = drawingEditorView

    fun cleanup() {
        drawingEditorView.cleanup()
    }

    /** 图片插入回调。 */
    var onImageInserted: ((ImageElement, ByteArray) -> Unit)?
        get() = drawingEditorView.onImageInserted
        set(value) { drawingEditorView.onImageInserted = value }

    /** 图片提交回调。 */
    var onImageCommitted: ((ImageElement) -> Unit)?
        get() = drawingEditorView.onImageCommitted
        set(value) { drawingEditorView.onImageCommitted = value }

    /** 图片删除回调。 */
    var onImageDeleted: ((ImageElement) -> Unit)?
        get() = drawingEditorView.onImageDeleted
        set(value) { drawingEditorView.onImageDeleted = value }

    /** 书写达到上限回调。 */
    var onWritingLimitReached: (() -> Unit)?
        get() = drawingEditorView.onWritingLimitReached
        set(value) { drawingEditorView.onWritingLimitReached = value }

    /** 加载期间笔迹被拦截回调。 */
    var onInkBlockedByLoading: (() -> Unit)?
        get() = drawingEditorView.onInkBlockedByLoading
        set(value) { drawingEditorView.onInkBlockedByLoading = value }

    companion object {
        private const val TAG = "GestureAwareDrawingEditorView"
    }
}
