/*
 * Collects the view model's state while the owner is at least STARTED. Each snapshot goes to
 * renderState only while the view is still bound to this same view model.
 */
package com.ixteren.xhink.inkeditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal class ObserveStateLambda(
    private val owner: LifecycleOwner,
    private val vm: DrawingViewModel,
    private val view: CoreDrawingEditorView,
) {
    /**
     * repeatOnLifecycle cancels collection below STARTED and restarts it when the owner returns to
     * STARTED.
     */
    suspend operator fun invoke() = owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        vm.state.collect { state ->
            // viewModel 可能尚未初始化；只渲染当前 viewModel 的状态，被替换掉的旧 vm 的快照忽略。
            val current = try {
                view.viewModel
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            if (current === vm) view.renderState(state)
        }
    }
}
