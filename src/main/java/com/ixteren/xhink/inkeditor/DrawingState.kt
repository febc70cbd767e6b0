package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import androidx.ink.strokes.Stroke

// ─── State ────────────────────────────────────────────────────────────────────

data class DrawingState(
    val finishedStrokesState: StrokePage<Stroke> = StrokePage.empty(),
    val images: List<ImageElement> = emptyList(),
    val bitmap: Bitmap? = null,
    val page: PageSpec? = null,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val isLoaded: Boolean = false,
    /** True when the writing limit has been reached. */
    val isAtWritingLimit: Boolean = false,
    val loadError: String? = null,
    val saveError: String? = null,
    val contentRevision: Long = 0L,
    val bitmapRevision: Long = 0L,
)
