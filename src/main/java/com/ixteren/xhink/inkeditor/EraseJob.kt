/*
 * Erases at one point once the previous job ends, removing the strokes eraseIntersectingStrokes
 * returns and updating history, the input count and the writing-limit flag.
 */
package com.ixteren.xhink.inkeditor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

internal class EraseJob(
    private val previousJob: Job?,
    private val viewModel: DrawingViewModel,
    private val x: Float,
    private val y: Float,
    private val eraserRadius: Float,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Joining first keeps erase steps in order, so each reads the strokes left by the one
        // before.
        previousJob?.join()
        val result = viewModel.eraseIntersectingStrokes(x, y, eraserRadius, viewModel._state.value.finishedStrokesState)
        // When nothing was hit, history and state stay untouched.
        if (result.removed.isNotEmpty()) {
            viewModel.history.commitGesture()
            viewModel.eraseGestureChanged = true
            // Subtract the erased strokes' inputs from the running count.
            viewModel.inputCounter.add(-result.removedInputCount)
            // Read after the count drops, so it reflects the reduced total.
            val limitReached = viewModel.atWritingLimit()
            viewModel._state.update { s ->
                viewModel.withHistoryFlags(
                    s.copy(
                        finishedStrokesState = s.finishedStrokesState.remove(result.removed),
                        atWritingLimit = limitReached,
                    ),
                )
            }
        }
    }
}
