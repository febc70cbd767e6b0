/*
 * Declares what a toolbar needs from the drawing screen hosting it: the view model and current
 * tool, tool and brush changes, undo and redo, erase-all, image insertion and bitmap export or
 * capture.
 */
package com.ixteren.xhink.inkeditor.toolbar

import android.graphics.Bitmap
import com.ixteren.xhink.inkeditor.BrushSize
import com.ixteren.xhink.inkeditor.DrawingTool
import com.ixteren.xhink.inkeditor.DrawingViewModel
import com.ixteren.xhink.inkeditor.PenStyle

interface InkToolbarHost {
    val drawingViewModel: DrawingViewModel
    val currentTool: DrawingTool

    fun onToolSelected(tool: DrawingTool)
    fun onInsertImage(bytes: ByteArray): Boolean
    fun hasStrokes(): Boolean
    fun onUndo()
    fun onRedo()
    fun onEraseAll()
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun onExportBitmap(): Bitmap?
    fun onBrushChanged(colorArgb: Int, brushSize: BrushSize, penStyle: PenStyle)
    fun onCapturePageBitmap(): Bitmap?

    var onInternalToolChanged: ((DrawingTool) -> Unit)?
}
