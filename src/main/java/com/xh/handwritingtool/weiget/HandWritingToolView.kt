/*
 * A toolbar, vertical or horizontal, that drives the HandWritingView given through
 * setHandWritingView. It keeps the pen color, size and draw type itself and pushes all three
 * through applyPen whenever one changes, a board is set or resetUI runs. Button clicks are
 * dispatched by each item's toolType: the pen button opens the popup seeded with the current
 * settings, revoke and clear act on the board and notify observers, and screenshot and photo only
 * notify observers.
 */
package com.xh.handwritingtool.weiget

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnotor.xh_handwriting.DrawType
import com.pelnotor.xh_handwriting.HandWritingView
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.OtherToolViewAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.listener.HandToolObserver
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.uils.PenResConfig

/**
 * 手写工具栏：画笔（颜色、粗细、样式）、撤销、清除、截图、拍照，作用于 setHandWritingView 给出的手写板
 */
open class HandWritingToolView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val orientationIsVertical: Boolean,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Ids matched against each bean's toolType on click, so a button's action follows its type,
     * not its list position.
     */
    companion object {
        const val TOOL_PEN = 1
        const val TOOL_REVOKE = 2
        const val TOOL_CLEAR = 3
        const val TOOL_SCREENSHOT = 4
        const val TOOL_PHOTO = 6
    }

    /**
     * Null until setHandWritingView. With no board, pen changes are only stored, revoke notifies
     * nobody, and clear still notifies its observers.
     */
    private var handWritingView: HandWritingView? = null
    private var brushFunctionIsShow = false
    private var penColor = Color.BLACK
    private var penSize = PenResConfig.getPenSizeArray()[1]
    private var drawType = DrawType.CURVE
    private val linePopupManager = ChoiceLinePopupManager(context)

    private val screenshotObservers = mutableListOf<HandToolObserver.IScreenshotObserver>()
    private val takePhotoObservers = mutableListOf<HandToolObserver.ITakePhotoObserver>()
    private val revokeObservers = mutableListOf<() -> Unit>()
    private val clearObservers = mutableListOf<HandToolObserver.IClearStrokesObserver>()
    /**
     * Both clear flags are overwritten by each registerClearStrokesObserver call, so the last
     * registration decides for every clear observer.
     */
    private var clearView = true
    private var clearNeedConfirm = false

    private val tools = mutableListOf(
        OtherToolViewParameterBean(TOOL_PEN, R.drawable.hand_writing_tool_pen, isSelect = true),
        OtherToolViewParameterBean(TOOL_REVOKE, R.drawable.hand_writing_tool_revoke),
        OtherToolViewParameterBean(TOOL_CLEAR, R.drawable.hand_writing_tool_clear),
        OtherToolViewParameterBean(TOOL_SCREENSHOT, R.drawable.hand_writing_tool_screenshot),
        OtherToolViewParameterBean(TOOL_PHOTO, R.drawable.hand_writing_tool_photo),
    )
    private val toolAdapter = OtherToolViewAdapter(false, if (orientationIsVertical) 1 else 0, tools)

    /**
     * Each pick updates one field and then reapplies all three pen settings to the board.
     */
    private val lineStateListener = object : ILineStateListener {
        override fun onPenSizeSelected(penSize: Float, isBrush: Boolean) {
            this@HandWritingToolView.penSize = penSize
            applyPen()
        }

        override fun onPenDrawTypeSelected(drawType: DrawType) {
            this@HandWritingToolView.drawType = drawType
            applyPen()
        }

        override fun onPenColorSelected(penColor: Int) {
            this@HandWritingToolView.penColor = penColor
            applyPen()
        }

        override fun onPenPopupWindowShowStateChange(isShow: Boolean) {
        }
    }

    init {
        orientation = if (orientationIsVertical) VERTICAL else HORIZONTAL
        setBackgroundResource(R.drawable.shape_hand_writing_tool_view_background)
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, if (orientationIsVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = toolAdapter
        addView(recyclerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // position indexes tools, the list the adapter was built with, so the two must stay the
        // same list.
        toolAdapter.setOnItemClickListener { _, view, position ->
            when (tools[position].toolType) {
                // Passes the current draw type, color and size, a color list rebuilt on each
                // click, and brushFunctionIsShow as last set; picks return through
                // lineStateListener.
                TOOL_PEN -> linePopupManager.initPopupWindow(
                    view, orientationIsVertical, ChoicePenParameterBean(drawType, penColor), penSize,
                    PenResConfig.getPenColorSelectBeanList(context), lineStateListener, null, true, brushFunctionIsShow
                )
                // Observers run only when revoke() returns true; a false result or no board means
                // no notification.
                TOOL_REVOKE -> if (handWritingView?.revoke() == true) revokeObservers.forEach { it() }
                // With confirmation on, clearing waits for the dialog's positive button; cancel
                // leaves everything as it is.
                TOOL_CLEAR -> if (clearNeedConfirm) confirmClear() else clearStrokes()
                TOOL_SCREENSHOT -> screenshotObservers.forEach { it.onScreenshot() }
                TOOL_PHOTO -> takePhotoObservers.forEach { it.onTakePhoto() }
            }
        }
    }

    fun setBrushFunctionIsShow(show: Boolean) {
        brushFunctionIsShow = show
    }

    /**
     * Pushes the stored pen at once, so a new board starts with the toolbar's settings; passing
     * null detaches the board.
     */
    fun setHandWritingView(view: HandWritingView?) {
        handWritingView = view
        applyPen()
    }

    /**
     * 关闭弹窗，把当前画笔设置给手写板并刷新按钮
     */
    fun resetUI() {
        linePopupManager.dismissPopupWindow()
        applyPen()
        toolAdapter.notifyDataSetChanged()
    }

    /**
     * Observers are kept in registration order with duplicates, so one added twice is notified
     * twice.
     */
    fun registerScreenshotObserver(observer: HandToolObserver.IScreenshotObserver) {
        screenshotObservers.add(observer)
    }

    fun registerTakePhotoObserver(observer: HandToolObserver.ITakePhotoObserver) {
        takePhotoObservers.add(observer)
    }

    /** 撤销一笔后通知 */
    fun registerRevokeStrokesObserver(observer: () -> Unit) {
        revokeObservers.add(observer)
    }

    /**
     * @param clearView 是否由工具栏清除手写板（否则交给观察者清除）
     * @param needConfirm 清除前是否弹确认框
     */
    fun registerClearStrokesObserver(clearView: Boolean, observer: HandToolObserver.IClearStrokesObserver, needConfirm: Boolean) {
        this.clearView = clearView
        this.clearNeedConfirm = needConfirm
        clearObservers.add(observer)
    }

    private fun confirmClear() {
        AlertDialog.Builder(context)
            .setMessage(R.string.hand_writing_tool_clear_confirm)
            .setPositiveButton(R.string.hand_writing_tool_confirm) { _, _ -> clearStrokes() }
            .setNegativeButton(R.string.hand_writing_tool_cancel, null)
            .show()
    }

    /**
     * The board is cleared before observers are told, and observers run even when no board is set.
     */
    private fun clearStrokes() {
        if (clearView) {
            handWritingView?.clear()
        }
        clearObservers.forEach { it.onClearAll() }
    }

    private fun applyPen() {
        handWritingView?.let {
            it.setPenColor(penColor)
            it.setPenSize(penSize)
            it.setDrawType(drawType)
        }
    }
}
