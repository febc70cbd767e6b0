/*
 * Defines four pen-width presets, each pairing the stroke width used for drawing with a thinner
 * indicator line width in dp, plus an icon and a label resource.
 */
package com.ixteren.xhink.inkeditor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 笔刷粗细档位。strokeSize 是实际画笔宽度，indicatorLineWidthDp 是指示线宽度（dp），
 * iconRes/labelRes 是对应的图标与文字资源。
 */
enum class BrushSize(
    val strokeSize: Float,
    val indicatorLineWidthDp: Float,
    @DrawableRes val iconRes: Int,
    @StringRes val labelRes: Int,
) {
    /**
     * Indicator widths grow by 1 dp per step while stroke widths grow by 2.5, so the two are not
     * proportional.
     */
    THIN(2.5f, 1.5f, R.drawable.ic_brush_size_thin, R.string.brush_size_thin),
    STANDARD(5.0f, 2.5f, R.drawable.ic_brush_size_standard, R.string.brush_size_standard),
    THICK(7.5f, 3.5f, R.drawable.ic_brush_size_thick, R.string.brush_size_thick),
    EXTRA_THICK(10.0f, 4.5f, R.drawable.ic_brush_size_extra_thick, R.string.brush_size_extra_thick);

    companion object {
        val DEFAULT = THIN
    }
}
