/*
 * HandWritingToolView implements the first three to store each pick and reapply the pen; it
 * ignores the show-state callback.
 */
package com.xh.handwritingtool.listener

import com.pelnotor.xh_handwriting.DrawType

/**
 * 画笔对话框的选择回调
 */
interface ILineStateListener {
    fun onPenSizeSelected(penSize: Float, isBrush: Boolean)
    fun onPenDrawTypeSelected(drawType: DrawType)
    fun onPenColorSelected(penColor: Int)
    fun onPenPopupWindowShowStateChange(isShow: Boolean)
}
