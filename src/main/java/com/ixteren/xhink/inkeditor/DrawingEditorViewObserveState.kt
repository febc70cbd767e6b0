package com.ixteren.xhink.inkeditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collects [DrawingViewModel.state] only while the owner is started.
 */
internal suspend fun collectStateWhileStarted(
    owner: LifecycleOwner,
    vm: DrawingViewModel,
    view: DrawingEditorView
) {
    // Collection stops whenever the owner drops below STARTED and restarts on each return to it.
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        vm.state.collect { state ->
            // Only render while the view is still bound to this view model.
            val current = try {
                // An unassigned viewModel counts as not bound, so that state is skipped.
                view.viewModel
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            if (current === vm) view.renderState(vm, state)
        }
    }
}
