package com.ixteren.xhink.inkeditor

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

internal class EnqueueLoadJob(
    private val previousJob: Job?,
    private val viewModel: DrawingViewModel,
    private val resetHistory: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Waits for the previous job so loads and edits apply in order.
        previousJob?.join()
        // Captured before decoding so an edit made during the load keeps its revision.
        val revisionAtStart = viewModel._state.value.contentRevision
        viewModel._state.update { it.copy(isLoaded = false) }
        try {
            val page = viewModel.decodeInBatches(resetHistory = resetHistory)
            // Recount the inputs from the decoded page.
            viewModel.inputCounter.reset(page)
            // History is cleared only after decoding succeeds; a failed load keeps it.
            if (resetHistory) viewModel.history.clear()
            val json = viewModel.loadedPage

            viewModel._state.update { s ->
                s.copy(
                    finishedStrokesState = page,
                    loadedPage = json,
                    isSaving = false,
                    isEditing = false,
                    isLoaded = true,
                    atWritingLimit = viewModel.atWritingLimit(),
                    errorMessage = null,
                    pendingAction = null,
                    // After a history reload, reset the revision unless it changed while loading.
                    contentRevision = if (resetHistory && s.contentRevision == revisionAtStart) 0L else s.contentRevision,
                )
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown; any other Throwable ends loading with isLoaded true and an
            // error message.
            if (e is CancellationException) throw e
            Log.e("DrawingViewModel", "Failed to load drawing", e)
            // Finish loading and report the failure.
            viewModel._state.update {
                it.copy(
                    isLoaded = true,
                    errorMessage = e.message ?: e.javaClass.simpleName,
                )
            }
        }
    }
}
