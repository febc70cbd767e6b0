/*
 * Holds the brush color, size and pen style that BrushPreferences.load returns.
 */
package com.ixteren.xhink.inkeditor.toolbar

import com.ixteren.xhink.inkeditor.BrushSize
import com.ixteren.xhink.inkeditor.PenStyle

internal data class RememberedBrush(
    val colorArgb: Int,
    val brushSize: BrushSize,
    val penStyle: PenStyle,
)
