/*
 * Defines the four pen shapes as every combination of the straight and dashed flags, each with its
 * icon and label, plus a default shape and a dash length pair that grows with stroke size.
 */
package com.ixteren.xhink.inkeditor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Pen shapes. Straight and dashed are independent modifiers, so every size
 * and color works with every shape.
 */
enum class PenStyle(
    val isStraight: Boolean,
    val isDashed: Boolean,
    @DrawableRes val iconRes: Int,
    @StringRes val labelRes: Int,
) {
    SOLID(
        isStraight = false,
        isDashed = false,
        iconRes = R.drawable.ic_pen_style_solid,
        labelRes = R.string.pen_style_solid,
    ),
    STRAIGHT(
        isStraight = true,
        isDashed = false,
        iconRes = R.drawable.ic_pen_style_straight,
        labelRes = R.string.pen_style_straight,
    ),
    DASHED(
        isStraight = false,
        isDashed = true,
        iconRes = R.drawable.ic_pen_style_dashed,
        labelRes = R.string.pen_style_dashed,
    ),
    DASHED_STRAIGHT(
        isStraight = true,
        isDashed = true,
        iconRes = R.drawable.ic_pen_style_dashed_straight,
        labelRes = R.string.pen_style_dashed_straight,
    );

    /** True only for the plain solid, non-straight pen. */
    val isFreehandInk: Boolean
        get() = !isStraight && !isDashed

    companion object {
        val DEFAULT: PenStyle = SOLID

        /**
         * Both lengths scale with the stroke but have floors, so thin strokes still get visible
         * dashes: size 4 gives 8 raised to 10 and 6.4 raised to 9, while size 10 gives 20 and 16.
         */
        fun dashPattern(strokeSize: Float): FloatArray = floatArrayOf(
            (2f * strokeSize).coerceAtLeast(10f),
            (1.6f * strokeSize).coerceAtLeast(9f),
        )
    }
}
