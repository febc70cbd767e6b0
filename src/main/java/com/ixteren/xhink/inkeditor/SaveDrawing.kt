/*
 * Saves the drawing after any pending job finishes, clearing stored strokes when there are neither
 * strokes nor a page, and records success or failure in saveError.
 */
package com.ixteren.xhink.inkeditor

import android.util.Log

import androidx.ink.strokes.Stroke

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

internal suspend fun DrawingViewModel.saveDrawing(
    pending: Job?,
    strokes: StrokePage<Stroke>,
    currentState: DrawingState,
) {
    pending?.join()
    try {
        if (strokes.isEmpty() && currentState.page == null) {
            strokeStore.clearStrokes()
        } else {
            val bytes = strokeCodec.encodeStrokes(strokes, currentState.page)
            strokeStore.saveStrokes(listOf(bytes))
        }
        _state.update { it.copy(saveError = null) }
    } catch (throwable: Throwable) {
        Log.e("DrawingViewModel", "Failed to save drawing", throwable)
        _state.update {
            // When the exception has no message, its class name is used instead, so saveError is
            // never null after a failure.
            it.copy(saveError = throwable.message ?: throwable.javaClass.simpleName)
        }
    }
}
