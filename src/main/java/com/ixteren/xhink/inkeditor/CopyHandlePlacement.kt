/*
 * Computes screen positions for the copy tool's two buttons from the layer bounds and view size.
 * Both top-left corners are returned in one Placement that shares a single y.
 */
package com.ixteren.xhink.inkeditor

/**
 * 复制工具「取消」「确认」两个按钮的布局（纯计算，无 view 依赖）。
 *
 * 两个按钮在同一行：优先放在选区框（图层四边外推 framePad）上方；上方放不下而下方放得下时放在下方，
 * 否则仍用上方位置，最后钳进视图。取消在左、确认在右，分别对齐选区框左右边；
 * 框太窄放不下两个按钮时，改为以图层中点为中心并排。两钮始终保持至少一个步长（handleSize + gap）的间距，
 * 且不超出视图。
 */
object CopyHandlePlacement {
    data class Placement(val cancelX: Float, val cancelY: Float, val confirmX: Float, val confirmY: Float)

    /**
     * @param layerLeft/layerTop/layerRight/layerBottom 图层在视图里的像素边界。
     * @param framePad 选区框向四周外推的像素。
     * @param gap 按钮与选区框之间、两个按钮之间的留白。
     * @param handleSize 按钮边长。@param viewWidth/viewHeight 视图尺寸（钳制的上限）。
     */
    fun place(
        layerLeft: Float, layerTop: Float, layerRight: Float, layerBottom: Float,
        framePad: Float, gap: Float, handleSize: Float,
        viewWidth: Float, viewHeight: Float,
    ): Placement {
        /**
         * These are the largest top-left coordinates that keep a button inside the view. Flooring
         * at 0 keeps the coerceIn ranges valid when the view is smaller than a button.
         */
        val maxX = (viewWidth - handleSize).coerceAtLeast(0f)
        val maxY = (viewHeight - handleSize).coerceAtLeast(0f)
        val holeTop = layerTop - framePad
        val holeBottom = layerBottom + framePad
        val handleY = when {
            holeTop - gap - handleSize >= 0f -> holeTop - gap - handleSize      // 上方放得下 → 挂上方
            holeBottom + gap <= maxY -> holeBottom + gap                         // 否则下方放得下 → 挂下方
            else -> holeTop - gap - handleSize                                    // 都放不下 → 仍用上方位置、钳进视图
        }.coerceIn(0f, maxY)
        var cancelX = layerLeft - framePad
        var confirmX = layerRight + framePad - handleSize
        /**
         * For example, layer 100..150 with pad 10, handle 40 and gap 8 gives cancel 90 and confirm
         * 120. The gap of 30 is under 48, so the buttons are centered at 125 instead: cancel 81
         * and confirm 129.
         */
        if (confirmX - cancelX < handleSize + gap) {                              // 框太窄 → 以图层中点为中心并排
            val half = gap / 2f
            val cx = (layerLeft + layerRight) / 2f
            cancelX = cx - half - handleSize
            confirmX = cx + half
        }
        cancelX = cancelX.coerceIn(0f, maxX)
        // 确认钮至少在取消钮右侧一个步长，再钳进视图。
        confirmX = confirmX.coerceAtLeast(cancelX + (handleSize + gap)).coerceIn(0f, maxX)
        // 钳制后间距不足时，把取消钮左移到确认钮左侧一个步长处（不小于 0）。
        cancelX = cancelX.coerceAtMost((confirmX - (handleSize + gap)).coerceAtLeast(0f))
        return Placement(cancelX, handleY, confirmX, handleY)
    }
}
