/*
 * Persists the last brush color, size and pen style, plus a flag for whether to remember them, in
 * one private SharedPreferences file opened through the application context. save writes all three
 * values, load reads them back into a RememberedBrush, and clearBrush removes them but keeps the
 * flag. Every write uses apply, so it is queued asynchronously rather than committed before the
 * call returns.
 */
package com.ixteren.xhink.inkeditor.toolbar

import android.content.Context
import android.content.SharedPreferences
import com.ixteren.xhink.inkeditor.BrushSize
import com.ixteren.xhink.inkeditor.PenStyle

internal class BrushPreferences(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults to true when nothing has been stored yet.
     */
    fun isRememberEnabled(): Boolean = prefs.getBoolean(KEY_REMEMBER_ENABLED, true)

    fun setRememberEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_REMEMBER_ENABLED, value).apply()
    }

    fun load(palette: IntArray, fallbackColorArgb: Int): RememberedBrush {
        val rawColor = prefs.getInt(KEY_COLOR, NO_COLOR)
        val colorArgb = when {
            // A stored color is kept only if the current palette still contains it; otherwise, or
            // when nothing was stored, the fallback is used.
            rawColor != NO_COLOR && palette.contains(rawColor) -> rawColor
            else -> fallbackColorArgb
        }
        return RememberedBrush(
            colorArgb = colorArgb,
            brushSize = decodeBrushSize(prefs.getString(KEY_SIZE, null)),
            penStyle = decodePenStyle(prefs.getString(KEY_STYLE, null)),
        )
    }

    fun save(colorArgb: Int, brushSize: BrushSize, penStyle: PenStyle) {
        prefs.edit()
            .putInt(KEY_COLOR, colorArgb)
            .putString(KEY_SIZE, brushSize.name)
            .putString(KEY_STYLE, penStyle.name)
            .apply()
    }

    fun clearBrush() {
        prefs.edit()
            .remove(KEY_COLOR)
            .remove(KEY_SIZE)
            .remove(KEY_STYLE)
            .apply()
    }

    companion object {
        private const val FILE_NAME = "ink_editor_brush_prefs"

        private const val KEY_REMEMBER_ENABLED = "remember_enabled"

        private const val KEY_COLOR = "brush_color"

        private const val KEY_SIZE = "brush_size"

        private const val KEY_STYLE = "pen_style"

        // Sentinel meaning no color has been stored.
        private const val NO_COLOR = 1

        /**
         * Matches the stored enum name exactly, so null or unknown names fall back to DEFAULT.
         */
        fun decodeBrushSize(stored: String?): BrushSize =
            BrushSize.entries.firstOrNull { it.name == stored } ?: BrushSize.DEFAULT

        fun decodePenStyle(stored: String?): PenStyle =
            PenStyle.entries.firstOrNull { it.name == stored } ?: PenStyle.DEFAULT
    }
}
