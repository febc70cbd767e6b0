/*
 * Two resource lookups: getDimension returns a dimension as whole pixels through
 * getDimensionPixelSize, and getColor returns a color resource as an ARGB int.
 */
package com.xh.handwritingtool.uils

import android.content.Context
import androidx.core.content.ContextCompat

object HandToolUtils {
    fun getDimension(context: Context, dimenResId: Int): Int = context.resources.getDimensionPixelSize(dimenResId)

    fun getColor(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)
}
